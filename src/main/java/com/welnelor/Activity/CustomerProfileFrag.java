/*
 * Shows the logged-in customer's name and delivery addresses, and opens a form to add another
 * address. Addresses come from GetAllAddresses into onAddressReceived, which puts them into a new
 * AddressAdapter in profile mode with no price zone. The static instance lets other code reach
 * this screen, for example to report a tapped address through getAddressId.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The customer's profile: the delivery addresses in AddressAdapter's profile mode, and an
 * action that adds an address through SignUpDialog's update form.
 */
public class CustomerProfileFrag extends Fragment implements IAddressApiRequest {
    /**
     * Set both at construction and when the view is created, so it points at the latest profile
     * screen.
     */
    private static CustomerProfileFrag instance;
    private RecyclerView rvAddresses;
    int selectedAddressId;

    /**
     * Neither argument is read.
     */
    public CustomerProfileFrag(boolean flag, boolean flag2) {
        instance = this;
    }

    public static CustomerProfileFrag getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        // The name comes from the stored customer; with no stored customer the label is left empty
        // instead of failing.
        Customer customer = new CustomerDao(getActivity()).getCustomer();
        ((TextView) view.findViewById(R.id.tv_profile_name)).setText(customer != null ? customer.getName() : "");
        rvAddresses = view.findViewById(R.id.rv_profile_addresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.btn_add_address).setOnClickListener(v -> addAddress());
        loadAddresses();
        return view;
    }

    private void loadAddresses() {
        // Passes a fresh progress dialog and true, unlike the delivery and service screens, which
        // pass null and false.
        new GetAllAddresses(getActivity(), this, new ProgressDialog(getActivity()), true).GetAllAddressesApi();
    }

    /** Opens the update form with the login reply; the list reloads when the form closes. */
    private void addAddress() {
        try {
            // The raw reply that LoginDialog saved at login prefills the form; if none was saved,
            // an empty JSON object is used.
            String login = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(LoginDialog.LOGIN_REPLY, "{}");
            SignUpDialog dialog = new SignUpDialog(getActivity(), true, new JSONObject(login));
            dialog.setOnDismissListener(d -> loadAddresses());
        } catch (JSONException e) {
            // A malformed stored reply is only logged, and no form is created.
            e.printStackTrace();
        }
    }

    @Override
    public void onAddressReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        ArrayList<Address> addresses = Parsing.getAddresses(response, getActivity());
        // Each reply builds a new adapter, so a reload after adding an address replaces the whole
        // list.
        rvAddresses.setAdapter(new AddressAdapter(getActivity(), addresses, true, null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets it unregister its receiver.
        rvAddresses.setAdapter(null);
    }

    /** The address the customer tapped in the list. */
    public void getAddressId(int addressId, int position, boolean flag) {
        // Only the id is kept; the position and the flag are not stored.
        selectedAddressId = addressId;
    }
}
