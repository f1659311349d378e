/*
 * Builds a fuel-tank delivery order and sends it to the invoice screen for preview. The two
 * requests run in order: GetOrderFuel's reply supplies the price zone, and only then are the
 * addresses fetched, so AddressAdapter is always given a zone. The adapter reports back through
 * the static instance, calling setInDeliveryDetails and setTotalGallons as the customer selects
 * addresses and enters quantities. It also writes those quantities into the same Address objects
 * that preview later reads. preview checks every selected tank, copies the stored customer and the
 * form fields into an OrderDelivery, and passes it on as JSON.
 */
package com.welnelor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.GetOrderFuel;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The delivery screen: today's prices and the price zone, then the customer's addresses
 * with their tanks in AddressAdapter's delivery mode, where quantities are entered and priced. The
 * delivery details are taken below the list, and Preview hands the order to the invoice screen.
 */
public class DeliveryFrag extends Fragment implements IServerRequest, IAddressApiRequest {
    /**
     * Refreshed on each view creation, so the adapter's callbacks reach the screen that is now
     * showing.
     */
    private static DeliveryFrag instance;
    private JSONObject priceZone;
    /**
     * Shared with the adapter: selection, totals and quantities are set on these same objects.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private RecyclerView rvAddresses;
    private TextView tvTotal;
    private View llDetails;
    private Spinner spPaymentType;
    private EditText etDeliveryDay, etPipeInfo, etFillLocation, etTankType, etNote;

    public DeliveryFrag() {
        instance = this;
    }

    public static DeliveryFrag getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        rvAddresses = view.findViewById(R.id.rv_delivery_addresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvTotal = view.findViewById(R.id.tv_delivery_total);
        llDetails = view.findViewById(R.id.ll_delivery_details);
        spPaymentType = view.findViewById(R.id.sp_payment_type);
        etDeliveryDay = view.findViewById(R.id.et_delivery_day);
        etPipeInfo = view.findViewById(R.id.et_tank_pipe_info);
        etFillLocation = view.findViewById(R.id.et_tank_fill_location);
        etTankType = view.findViewById(R.id.et_tank_type);
        etNote = view.findViewById(R.id.et_order_note);
        // The delivery day defaults to the day after today; Calendar.add rolls over month and year
        // ends.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The US locale keeps the month-day-year text in ASCII digits whatever the device's
        // language.
        etDeliveryDay.setText(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(tomorrow.getTime()));
        view.findViewById(R.id.btn_preview).setOnClickListener(v -> preview());
        new GetOrderFuel(getActivity(), this, true, false, null).getOrderFuelApi();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets it unregister its receiver.
        rvAddresses.setAdapter(null);
    }

    @Override
    public void onReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        try {
            // A reply that isn't JSON leaves the zone as it was, which on a first load is null, so
            // the connection message shows.
            priceZone = new JSONObject(response).optJSONObject("price_zone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (priceZone == null) {
            Utils.showToast(getActivity(), getString(R.string.check_connection));
            return;
        }
        // Addresses are fetched only once a zone is known, because the adapter prices with it.
        new GetAllAddresses(getActivity(), this, null, false).GetAllAddressesApi();
    }

    @Override
    public void onAddressReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        addresses = Parsing.getAddresses(response, getActivity());
        // A fuel id from today's-fuel choice narrows the list; a missing or zero id shows every
        // tank.
        int fuelId = getArguments() != null ? getArguments().getInt("fuelId") : 0;
        if (fuelId > 0) {
            keepTanksOfFuel(fuelId);
        }
        rvAddresses.setAdapter(new AddressAdapter(getActivity(), addresses, false, priceZone));
    }

    /** Today's-fuel choice: only the tanks of that fuel are offered, at the addresses that have one. */
    private void keepTanksOfFuel(int fuelId) {
        ArrayList<Address> withFuel = new ArrayList<>();
        for (Address address : addresses) {
            ArrayList<FuelTank> tanks = new ArrayList<>();
            // For example, with fuel id 3, an address with tanks of fuels 3 and 5 keeps only its
            // fuel-3 tank, and an address with only fuel 5 is dropped.
            for (FuelTank tank : address.getFuelTypesArrayList()) {
                if (tank.getFuelTypeId() == fuelId) tanks.add(tank);
            }
            if (!tanks.isEmpty()) {
                // This replaces the tank list on the shared Address object itself.
                address.setFuelTypesArrayList(tanks);
                withFuel.add(address);
            }
        }
        // If no address has that fuel, the full unfiltered list stays.
        if (!withFuel.isEmpty()) addresses = withFuel;
    }

    /** Shows the delivery details while an address is selected. */
    public void setInDeliveryDetails(boolean selected, boolean flag) {
        // The argument counts even when no stored address is yet marked selected.
        boolean any = selected;
        for (Address address : addresses) any |= address.isSelected();
        llDetails.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** Called with the total of the address that changed; the screen shows the sum of the selected addresses. */
    public void setTotalGallons(float total) {
        // The sum is rebuilt from every selected address; for example totals of 12.5 and 30 give
        // 42.5 before convert2DecimalPlace formats it.
        float sum = 0;
        for (Address address : addresses) {
            if (address.isSelected()) sum += address.getTotal();
        }
        tvTotal.setText("Estimated total: $" + Utils.convert2DecimalPlace(sum));
    }

    private void preview() {
        ArrayList<Address> selected = new ArrayList<>();
        for (Address address : addresses) {
            // Unselected addresses are skipped whatever their quantities.
            if (!address.isSelected()) continue;
            for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                String quantity = address.getFuelTypesArrayList().get(i).getQuantity();
                // A blank quantity, or one of zero or less, stops the whole preview at the first
                // such tank.
                if (TextUtils.isEmpty(quantity) || Float.parseFloat(quantity) <= 0) {
                    // The adapter focuses that row's quantity field. It reads the rows of the address
                    // bound last, so this is asked only when there is one address.
                    if (addresses.size() == 1) {
                        getActivity().sendBroadcast(new Intent("action").setPackage(getActivity().getPackageName()).putExtra("position", i));
                    }
                    Utils.showToast(getActivity(), "Please enter the quantity for each selected tank");
                    return;
                }
            }
            // A selected address with no tanks is left out rather than blocking the preview.
            if (!address.getFuelTypesArrayList().isEmpty()) selected.add(address);
        }
        // No selection, or only selections without tanks, ends here.
        if (selected.isEmpty()) {
            Utils.showToast(getActivity(), "Please select an address and enter the quantity");
            return;
        }
        Customer customer = new CustomerDao(getActivity()).getCustomer();
        OrderDelivery order = new OrderDelivery();
        order.setAddressArrayList(selected);
        order.setReferenceType("FuelTank");
        order.setPaymentType(spPaymentType.getSelectedItem().toString());
        String day = etDeliveryDay.getText().toString().trim();
        // A blank delivery day is sent as null, not as an empty string.
        order.setDeliveryDay(TextUtils.isEmpty(day) ? null : day);
        order.setDeliveryDateLabel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("delivery_date_label", ""));
        order.setUserName(customer.getName());
        order.setUserEmail(customer.getEmail());
        // A missing phone becomes an empty string; the other customer fields are copied as stored.
        order.setPhone(customer.getPhone() != null ? customer.getPhone() : "");
        order.setUserCompanyName(customer.getCompanyName());
        order.setBillingStreetAddress(customer.getStreet());
        order.setBillingCity(customer.getCity());
        order.setBillingState(customer.getState());
        order.setBillingZip(customer.getZip());
        order.setTankPipeInfo(etPipeInfo.getText().toString());
        String location = etFillLocation.getText().toString().trim();
        // A blank fill location is sent as "N/A".
        order.setTankFillLocation(TextUtils.isEmpty(location) ? "N/A" : location);
        order.setTankType(etTankType.getText().toString());
        order.setOrderNote(etNote.getText().toString());

        // The invoice receives the same zone these prices were computed with.
        PreviewOrderPaymentInvoiceFrag preview = new PreviewOrderPaymentInvoiceFrag(priceZone);
        Bundle bundle = new Bundle();
        // Only selected addresses whose every tank has a quantity reach the invoice, serialized by
        // Gson.
        bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(order));
        bundle.putString(Utils.FUEL_OPTION, "FuelTank");
        preview.setArguments(bundle);
        Utils.navigateFrag(getActivity(), preview);
    }
}
