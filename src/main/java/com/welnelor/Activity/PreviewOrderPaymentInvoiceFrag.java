/*
 * Builds an invoice or estimate preview for a fuel-tank or cylinder delivery order passed in as
 * JSON, then submits that order. onCreateView reads the order and an optional coupon from the
 * arguments. initVariables totals the ordered items and posts them for taxes, and onReceived
 * stores the returned taxes and fees on the order before setDataOnUi draws every row and the grand
 * total. getDiscountedValueAfterChooseen posts a coupon for its discount, getSucessPayment submits
 * after a card payment, and submitOrder saves the order locally and posts it. The shared
 * orderDelivery object is rewritten at nearly every step and several totals are read back out of
 * on-screen text, so the order of these calls matters.
 */
package com.welnelor.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.text.DecimalFormat;
import android.net.ParseException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.orderpropane.R;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.GetZipTaxes;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every server reply used here arrives in onReceived as raw text, and the ISuccessDialog callback
 * decides what happens after a result dialog closes.
 */
public class PreviewOrderPaymentInvoiceFrag extends Fragment implements View.OnClickListener, ISuccessDialog, IServerRequest {

    private TextView tvFullName, tvEmail, tvPhone, tvBillStreet, tvPaymentType, tvDeliveryFee, tvSalesTax, tvCountyTax, tvStateTax, tvCityTax, tvBalanceDue;
    private TextView tvTotal, tvNotes, tvDeliveryAccountNo, tvTotalCost, tvCostName, tvDeliveryDay;
    private TextView tvCouponCode, tvDiscountType, tvCompanyName;
    private TextView tv_delivery_day1,tvDeliveryDateLabel;
    private TextView tv_title, tvFillPipeInfo, tvTankType, tvTankLocation, tvOtherTankLocation, tvGallonFee;
    private LinearLayout ll_sales, ll_county, ll_state, ll_city, llOtherFee,ll_DeliveryFee;
    private View viewDeliveryFee;
    private LinearLayout ll_DeliveryDay,llCompanyName;
    private ProgressDialog dialog, pDialog;
    private InternetConnection iConnect;
    private IServerRequest iServerRequest;
    /**
     * Both stay empty until a discount reply arrives with a coupon object; submitOrder then writes
     * percentageValue to the order and puts amountType, the coupon type, into the order's amount
     * field.
     */
    private String percentageValue = "", amountType = "", isGallonFee, gallonFeeAmount;
    private String smallDeliveryFee;
    private String largeDeliveryFee;
    private String isTankLoctionEnabled;
    private String isDeliveryDateEnabled;
    /**
     * Grouped total text written by setDataOnUi, such as "1,234.50"; the discount reply strips its
     * commas and subtracts the discount from it.
     */
    private String formattedTotalCost = "", gallonLiter, isOrderInvoiceEnabled;
    public ProgressBar progress_circular;
    private TextView tv_special_discount_type, tv_special_discount, tvDiscount;
    private LinearLayout llCostTotal, llTotal, llDiscount, ll_special_discount, llCouponCode;
    private LinearLayout llMain;
    private Coupon couponObj;
    /**
     * Coupon id from the last discount reply, 0 until one arrives; submitOrder copies it onto the
     * order.
     */
    private int couponId;
    private boolean isClickOrderItem = false;
    private Button btnPay;
    /**
     * discountPerGallons is the customer's per-unit discount, set in setDataOnUi and kept across
     * redraws. totalFeeTaxValue is the invoice total minus the fuel subtotal, that is delivery
     * fee, taxes, other fees and the negative special discount, and lets a coupon request rebuild
     * its amount from an eligible fuel subtotal.
     */
    private float discountPerGallons, totalFeeTaxValue = 0;
    /**
     * The instance whose view was last inflated; it is set in onCreateView and not cleared
     * anywhere in this class.
     */
    private static PreviewOrderPaymentInvoiceFrag instace;
    private TextView tvApplyCoupon;
    private SuccessDialog successDialog;
    private ISuccessDialog iSuccessDialog;
    private LinearLayout layout_Balancedue;
    /**
     * Inflated view kept between onCreateView calls, so coming back to this fragment reuses the
     * drawn invoice and does not register the receiver or request taxes again.
     */
    private View view;
    /**
     * The coupon field holds the code returned by a discount reply and is what submitOrder stores;
     * it is separate from the local of the same name in onCreateView.
     */
    private String fuelTankCylinder, invoice_title, orderId, retRef, orderType, coupon;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private OrderDeliveryDao orderDeliveryDao;
    private FuelTypeDao fuelTypeDao;
    private boolean isTankSpotter;
    /**
     * Comma-terminated list of the ordered fuel tank ids, built in initVariables; two tanks give a
     * string shaped like "3,7,".
     */
    private final StringBuilder sbFuelIds = new StringBuilder();
    /**
     * gallons sums the ordered fuel quantities and total the item cost, both filled by
     * initVariables for the tax request; gallons is also sent with coupon requests and may be
     * narrowed to a coupon's fuel types there.
     */
    private float gallons = 0, total = 0;
    private String orderInvoice, deliveryDateLabel;
    /**
     * Zone pricing whose business_hours object drives the closed-day check, the business-hours
     * check and the extra business-hours fee row.
     */
    private final JSONObject zonePrice;

    /**
     * Callers must pass a non-null object, because the tax request and the closed-day check call
     * zonePrice.optJSONObject without a null check.
     */
    public PreviewOrderPaymentInvoiceFrag(JSONObject zonePrice) {
        this.zonePrice = zonePrice;
    }

    private static final int REQUEST_PHONE_CALL = 1;

    @Override
    public void onResume() {
        // Each time the fragment becomes visible again it registers itself with the home
        // activity's item selection and stores its screen code in the shared Constants field.
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private Context mContext;
    private Division division;
    private ArrayList<Division> divisionList = new ArrayList<Division>();
    private OrderDelivery orderDelivery;
    private SharedPrefDelivery sharedPrefDelivery;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup runs only on the first call; later calls return the cached view
        // unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_preview_order_payment_invoice, container, false);
            instace = this;
            receiver = new MyBroadcastReceiver();
            pDialog = new ProgressDialog(getActivity());
            // The receiver is registered on the activity as not exported, so only broadcasts from
            // this app reach it, and onDestroy unregisters it from that activity.
            ContextCompat.registerReceiver(requireActivity(), receiver, new IntentFilter(MyBroadcastReceiver.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            iServerRequest = this;
            tv_title = view.findViewById(R.id.tv_title);
            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            gallonLiter = sPerfs.getString("gallon_liter", "");
            invoice_title = sPerfs.getString("invoice_title_", "");
            isTankSpotter = sPerfs.getBoolean("isTankSpotter", false);
            // initVariables dereferences orderDelivery directly, so the delivery data argument is
            // required for this screen.
            Bundle bundle = getArguments();
            if (bundle != null) {
                String strDelivery = bundle.getString(Utils.DELIVERY_DATA);
                // This local shadows the coupon field, which stays null until a discount reply
                // arrives.
                String coupon = getArguments().getString(CouponFrag.DISCOUNT_VALUE);
                orderDelivery = new Gson().fromJson(strDelivery, OrderDelivery.class);
                // couponObj is a coupon chosen earlier; when present, the tax reply applies it
                // again after the invoice is drawn.
                couponObj = new Gson().fromJson(coupon, Coupon.class);
                orderId = getArguments().getString("orderId");
                retRef = getArguments().getString("retRef");
                // When true the pay button is hidden in initVariables, leaving the screen as a
                // view of the order only.
                isClickOrderItem = getArguments().getBoolean(Utils.IS_ORDER_CLICK_ITEM);
                fuelTankCylinder = getArguments().getString("fuel_option");
            }


            initVariables(view);
        }
        return view;
    }

    /**
     * Resets the money rows to visible, then picks the heading from the invoice_title preference:
     * "Invoice" when it is empty, the estimate layout for "EstimateGallon", and the stored text
     * itself otherwise. The estimate layout hides the cost, total and balance rows, because in
     * that mode the totals count gallons or liters rather than money.
     */
    private void setTitle() {
        llCostTotal.setVisibility(View.VISIBLE);
        llTotal.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cos));
        layout_Balancedue.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(invoice_title)) {
            tv_title.setText("Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llCostTotal.setVisibility(View.GONE);

            tv_title.setText("Estimate");
            tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));
            if (gallonLiter.equalsIgnoreCase("Liters")) {
                tvCostName.setText(getContext().getResources().getString(R.string.estimate_liters));
            }
            llTotal.setVisibility(View.GONE);
            layout_Balancedue.setVisibility(View.GONE);

            // In estimate mode the discount figure is hidden for percentage discounts, whether the
            // type is marked on the order's amount field or on the coupon.
            if ( (orderDelivery != null && orderDelivery.getAmount().equalsIgnoreCase("percentage")) || (couponObj != null && couponObj.getType().equalsIgnoreCase("percentage"))){
                tvDiscount.setVisibility(View.GONE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
            }

        } else {
            tv_title.setText(invoice_title);
        }

    }

    /**
     * Returns null until some instance has inflated its view.
     */
    public static PreviewOrderPaymentInvoiceFrag getInstance() {
        return instace;
    }


    /**
     * Binds the views, reads display settings and the division's fee settings for the first
     * address, totals the ordered items, and posts them for taxes. The invoice itself is drawn
     * later, by setDataOnUi when the tax reply comes back through onReceived.
     */
    private void initVariables(View view) {

        btnPay = view.findViewById(R.id.btn_pay);
        tvFullName = view.findViewById(R.id.tv_full_name);
        tvEmail = view.findViewById(R.id.tv_email_address);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvBillStreet = view.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = view.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
        tvSalesTax = view.findViewById(R.id.tv_sales_tax);
        tvCountyTax = view.findViewById(R.id.tv_county_tax);
        tvStateTax = view.findViewById(R.id.tv_state_tax);
        tvCityTax = view.findViewById(R.id.tv_city_tax);
        tvTotal = view.findViewById(R.id.tv_total_amount);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvBalanceDue = view.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = view.findViewById(R.id.tv_account_number);
        llMain = view.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = view.findViewById(R.id.tv_total_cost);
        llCostTotal = view.findViewById(R.id.ll_cost_payment);
        tvCostName = view.findViewById(R.id.tv_cost_name);
        layout_Balancedue = view.findViewById(R.id.layout_Balancedue);
        tvApplyCoupon = view.findViewById(R.id.tv_apply_coupon);
        tvDiscount = view.findViewById(R.id.tv_discount);
        tv_special_discount_type = view.findViewById(R.id.tv_special_discount_type);
        tv_special_discount = view.findViewById(R.id.tv_special_discount);
        llDiscount = view.findViewById(R.id.ll_discount);
        ll_special_discount = view.findViewById(R.id.ll_special_discount);
        progress_circular = view.findViewById(androidx.appcompat.R.id.progress_circular);
        tvCouponCode = view.findViewById(R.id.tv_coupon_code);
        llCouponCode = view.findViewById(R.id.ll_couon_code);
        llTotal = view.findViewById(R.id.ll_total);
        tvDiscountType = view.findViewById(R.id.tv_discount_type);
        tvDeliveryDay = view.findViewById(R.id.tv_delivery_day);
        tvFillPipeInfo = view.findViewById(R.id.tv_pipe_info);
        tvTankLocation = view.findViewById(R.id.tv_fill_location);
        tvTankType = view.findViewById(R.id.tv_tank_type);
        tvOtherTankLocation = view.findViewById(R.id.tv_other_fill_location);
        tvGallonFee = view.findViewById(R.id.tv_credit_card_fee);
        tvCompanyName=view.findViewById(R.id.company_name);
        ll_sales = view.findViewById(R.id.ll_sales);
        ll_county = view.findViewById(R.id.ll_county);
        ll_state = view.findViewById(R.id.ll_state);
        ll_city = view.findViewById(R.id.ll_city);
        llOtherFee = view.findViewById(R.id.ll_other_fee);
        LinearLayout ll_compass_preview = view.findViewById(R.id.ll_compass_preview);
        tv_delivery_day1 = view.findViewById(R.id.tv_delivery_day1);
        ll_DeliveryDay = view.findViewById(R.id.ll_DeliveryDay);
        LinearLayout ll_other_location = view.findViewById(R.id.ll_other_location);
        LinearLayout ll_location = view.findViewById(R.id.ll_location);
        llCompanyName=view.findViewById(R.id.ll_company_name);
        ll_DeliveryFee = view.findViewById(R.id.ll_delivery_fee);
        tvDeliveryDateLabel=view.findViewById(R.id.tv_delivery_date_label);
        viewDeliveryFee=view.findViewById(R.id.view_delivery_fee);
        TextView tv_invoice_note=view.findViewById(R.id.tv_invoice_note);
        LinearLayout llOrderInvoice=view.findViewById(R.id.ll_order_invoice);
        TextView tvDeliveryDay=view.findViewById(R.id.tv_delivery_day);
        TextView tvStateText=view.findViewById(R.id.tv_state_text);


        // These settings are stored as strings and compared with "true" later, so a missing value
        // counts as off.
        isGallonFee = sPerfs.getString("gallon_fee_enabled", "false");
        deliveryDateLabel = sPerfs.getString("delivery_date_label", "");
        orderInvoice = sPerfs.getString("order_invoice_title", "");
        isOrderInvoiceEnabled = sPerfs.getString("invoice_note_enabled", "false");

        if (gallonLiter.equalsIgnoreCase("Liters")){
            tvStateText.setText(R.string.select_state_tex);
        }

        // A configured delivery date label replaces the default wording and gets a trailing colon,
        // so "Pickup" becomes "Pickup:".
        tvDeliveryDay.setText(!TextUtils.isEmpty(deliveryDateLabel) && deliveryDateLabel != null ? deliveryDateLabel + ":" : getString(R.string.delivery_day));
        tvDeliveryDateLabel.setText(!TextUtils.isEmpty(deliveryDateLabel) && deliveryDateLabel != null ? deliveryDateLabel + ":" : getString(R.string.delivery_day));

        // The invoice note row appears only when its setting is "true" and the note text is not
        // empty.
        if ((isOrderInvoiceEnabled.equalsIgnoreCase("true") && !TextUtils.isEmpty(orderInvoice) && orderInvoice != null)) {
            llOrderInvoice.setVisibility(View.VISIBLE);
            tv_invoice_note.setText(orderInvoice);
        }


        DivisionDao divisionDao = new DivisionDao(getActivity());
        DivisionSettingDao divisionSettingDao = new DivisionSettingDao(getActivity());
        iConnect = new InternetConnection(getActivity());
        dialog = new ProgressDialog(getActivity());
        sharedPrefDelivery = new SharedPrefDelivery(getActivity());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = prefs.edit();
        btnPay.setVisibility(isClickOrderItem ? View.GONE : View.VISIBLE);

        // The compass layout is used only when the compass_package string resource equals one
        // fixed package name; every other build shows the other-location row instead.
        if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
            ll_compass_preview.setVisibility(View.VISIBLE);
            ll_other_location.setVisibility(View.GONE);
        } else {
            ll_compass_preview.setVisibility(View.GONE);
            ll_other_location.setVisibility(View.VISIBLE);
        }

        // Per-unit fee charged on each whole gallon or liter in setDataOnUi when
        // gallon_fee_enabled is "true"; it defaults to "0.0".
        gallonFeeAmount = prefs.getString("gallon_fee_amount", "0.0");
        iSuccessDialog = this;
        orderDeliveryDao = new OrderDeliveryDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());

        btnPay.setOnClickListener(this);
        tvApplyCoupon.setOnClickListener(this);

        //get delivery fee for small cylinder for address
        divisionList = divisionDao.getDivisionDetails();

        // The division comes from the first address, so the order needs at least one address; the
        // cylinder delivery fees, tank location flag and delivery scheduling flag are all read
        // from that division's settings.
        division = divisionDao.getDivisionDetailsByDivisionId(orderDelivery.getAddressArrayList().get(0).getDivisionId());

        // When no division matches, every setting below stays null, and the visibility checks
        // further down treat a null flag as off.
        if (division != null) {
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE) != null)
                smallDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE) != null)
                largeDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_LOCATION) != null)
                isTankLoctionEnabled = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_LOCATION).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), "delivery_scheduled") != null)
                isDeliveryDateEnabled = divisionSettingDao.getDivisionCompanySettings(division.getId(), "delivery_scheduled").getGetDropDownValue();
        }


        // For fuel tank orders only tanks with a quantity above zero are kept. Quantities "50",
        // "0" and an empty one keep just the first, adding 50 to gallons and that tank's total to
        // total. The first address's list is then replaced by the kept tanks, so the tax request
        // and later drawing see only ordered tanks.
        ArrayList<FuelTank> selectedFuelTypes = new ArrayList<>();
        if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
            for (int k = 0; k < orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size(); k++) {
                FuelTank fuelTank = orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(k);
                float galQua = Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0");
                if (galQua > 0) {
                    sbFuelIds.append(fuelTank.getId()).append(",");
                    selectedFuelTypes.add(fuelTank);
                    gallons = gallons + Float.parseFloat(fuelTank.getQuantity());
                    total += fuelTank.getTotal();
                }
            }
            orderType = "Fuel";
            orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().clear();
            orderDelivery.getAddressArrayList().get(0).setFuelTypesArrayList(selectedFuelTypes);

        } else if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
            // For cylinder orders total is price times quantity summed over every cylinder with a
            // quantity above zero, plus one delivery fee chosen by the largest cylinder size: up
            // to 20 uses the small fee, above it the large one. Two size-20 cylinders at 25 and
            // one size-100 at 90 give 140 plus the large fee.
            if (orderDelivery.getAddressArrayList().get(0).getTankCylinderArrayList().size() > 0) {

                // Both fee settings are parsed here, so a cylinder order needs both division
                // settings present and numeric.
                float small = Float.parseFloat(smallDeliveryFee);
                float large = Float.parseFloat(largeDeliveryFee);

                float floatMax = 0;
                for (TankCylinder tankCylinderObj : orderDelivery.getAddressArrayList().get(0).getTankCylinderArrayList()) {
                    if (tankCylinderObj != null &&
                            !TextUtils.isEmpty(tankCylinderObj.getQuantity()) &&
                            Integer.parseInt(tankCylinderObj.getQuantity()) > 0) {

                        if (Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getTankSize()) ? tankCylinderObj.getTankSize() : "0") > floatMax) {
                            floatMax = Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getTankSize()) ? tankCylinderObj.getTankSize() : "0");
                        }
                        total += Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getFuelTypePrice())  ? tankCylinderObj.getFuelTypePrice() : "0") * Float.parseFloat(tankCylinderObj.getQuantity());
                    }
                }
                orderType = "Cylinder";
                total += floatMax <= 20 ? small : large;
                Log.i("final_total===>", "" + total);
                // The computed total is stored on the first address.
                orderDelivery.getAddressArrayList().get(0).setTotal(total);
            }
        }


        setTitle();

        // Delivery day and tank location rows appear only when their division setting is "true".
        ll_DeliveryDay.setVisibility(!TextUtils.isEmpty(isDeliveryDateEnabled) && isDeliveryDateEnabled.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
        ll_location.setVisibility(!TextUtils.isEmpty(isTankLoctionEnabled) && isTankLoctionEnabled.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);

        // Dismissed when onReceived handles the tax reply, or right below when offline.
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();


        if (iConnect.isConnectingToInternet()) {
            // The amount is rounded to two decimals before sending, so 123.456 is sent as 123.46;
            // the reply arrives in onReceived, which fills taxes and fees and draws the invoice.
            GetZipTaxes getZipTaxes = new GetZipTaxes(getContext(), iServerRequest, getJsonRequestTax(orderDelivery.getAddressArrayList().get(0).getId(), Float.valueOf(String.format(Locale.US, "%.02f", total)), orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList(), orderType));
            getZipTaxes.getZipTaxesApi();
        } else {
            // Offline the dialog is closed and the invoice is left undrawn, since setDataOnUi runs
            // only from a server reply in onReceived.
            pDialog.dismiss();
            Utils.showAlertDialogForInternet(getContext());
        }

    }

    /**
     * Builds the tax request body: address, payment type, rounded amount, order type, same-day
     * flag and device id, plus one entry per fuel tank for fuel tank orders. Any exception while
     * building it makes the method return null instead of a partial body.
     */
    private JSONObject getJsonRequestTax(int addressId, float total, ArrayList<FuelTank> fuelTankArrayList, String orderType) {
        JSONObject jsonObject;
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            jsonObject = new JSONObject();

            JSONArray fuelAmount = new JSONArray();
            JSONObject amountObject;
            jsonObject.put("address_id", addressId);
            // The payment type passes through Utils.codToCash before it is sent.
            jsonObject.put("payment_type", orderDelivery != null ? Utils.codToCash(getActivity(), orderDelivery.getPaymentType(), false) : "");
            Log.i("total===>", "" + total);
            jsonObject.put("amount", total);

            // business_fee is added only when zonePrice has a fuel_delivery_fee object and
            // checkCurrentDayOnOff reports true. Inside business hours, meaning checkBusinessHours
            // returns false, the regular hour fee is sent, otherwise the after hour fee, and an
            // empty fee string adds no key at all.
            if (zonePrice.optJSONObject("business_hours") != null && zonePrice.optJSONObject("business_hours").optJSONObject("fuel_delivery_fee") != null) {
                String regularHourFee = zonePrice.optJSONObject("business_hours").optJSONObject("fuel_delivery_fee").optString("regular_hour_fee");
                String afterFee = zonePrice.optJSONObject("business_hours").optJSONObject("fuel_delivery_fee").optString("after_hour_fee");
                if (zonePrice.optJSONObject("business_hours").has("fuel_delivery_fee") && checkCurrentDayOnOff()) {
                    if (!checkBusinessHours()) {
                        if (regularHourFee != null && !regularHourFee.equalsIgnoreCase("")) {
                            jsonObject.put("business_fee", Float.parseFloat(regularHourFee));
                        }
                    } else {
                        if (afterFee != null && !afterFee.equalsIgnoreCase("")) {
                            jsonObject.put("business_fee", Float.parseFloat(afterFee));
                        }
                    }
                }
            }

            jsonObject.put("order_type", orderType);

            // True when the current moment is past the start of the delivery day, which covers a
            // delivery today or earlier.
            jsonObject.put("same_day_fee", getOrderDay());


            // Fuel entries carry each tank's fuel type, subtotal, quantity, gauge reading,
            // additive and out-of-fuel flags and size; cylinder orders send no item list and no
            // gallons.
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
                if (fuelTankArrayList.size() > 0) {
                    for (FuelTank fuelTank : fuelTankArrayList) {
                        amountObject = new JSONObject();
                        amountObject.put("fuel_type_id", fuelTank.getFuelTypeId());
                        amountObject.put("sub_amount", fuelTank.getTotal());
                        amountObject.put("sub_gallon", Float.parseFloat(fuelTank.getQuantity()));
                        amountObject.put("tank_reading", fuelTank.getTankGauge());
                        amountObject.put("fuel_additive", fuelTank.isFeeAdditive());
                        Log.i("out_of_fuel===>", "" + fuelTank.isOutOfFuel());
                        amountObject.put("out_of_fuel", fuelTank.isOutOfFuel());
                        amountObject.put("tank_size", fuelTank.getTankSize());
                        fuelAmount.put(amountObject);
                    }
                }
                jsonObject.put("fuel_amount", fuelAmount);
                jsonObject.put("gallons", gallons);
                Log.i("gallons==>", "" + gallons);
            }
            // The device id is read from the separate GCM preference file and defaults to an empty
            // string.
            jsonObject.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
            Log.i("json===>", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Parses the delivery day as MM-dd-yyyy, which gives midnight at the start of that day, and
     * returns whether now is after it. A delivery today or on a past day gives true, a future day
     * false, and a null or unparsable day false.
     */
    private boolean getOrderDay() {
        String deliveryDate = orderDelivery.getDeliveryDay();
        String pattern = "MM-dd-yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        Date date = null;
        try {
            if (deliveryDate != null) {
                date = simpleDateFormat.parse(deliveryDate);
                Date currentDate = new Date();
                boolean day = currentDate.after(date);
                Log.i("select_day===>", "" + date + "  Currnent====>" + currentDate);
                Log.i("day===>", "" + day);
                return day;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The pay button either confirms a non-card order or opens the payment screen with the shown
     * total, and the coupon link opens the coupon screen with the data it needs to price a coupon.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnPay.getId()) {
            if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {
                showAlertDialog();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                // The amount sent to payment is the total text without "$" and any "gal." or
                // "ltr." suffix; commas are left in, so "$1,234.50" becomes "1,234.50".
                String amount = tvTotal.getText().toString().trim().contains("$") ? tvTotal.getText().toString().trim().replace("$", "") : tvTotal.getText().toString().trim();

                if(amount.contains("gal.")) {
                    if(amount.contains("gal."))
                        amount = amount.replace("gal.","");
                } else if (amount.contains("ltr.")) {

                    if(amount.contains("ltr."))
                        amount = amount.replace("ltr.","");

                }

                bundle.putString("amount", amount);
                bundle.putString("activity", "preview");
                bundle.putBoolean(Utils.IS_CREDIT_DRAWER, false);
                Fragment fragment = new MakePaymentFragment();
                fragment.setArguments(bundle);
                Utils.navigateFrag(getActivity(), fragment);
            }

        } else if (v.getId() == tvApplyCoupon.getId()) {
            Bundle bundle = new Bundle();
            // division must have been found in initVariables, since its id is read here directly.
            String divisionId = String.valueOf(division.getId());
            String amount = tvTotal.getText().toString().trim().contains("$") ? tvTotal.getText().toString().trim().replace("$", "") : tvTotal.getText().toString().trim();
            // The order's amount is reduced to digits and dots before it is packed, so "$1,234.50"
            // becomes "1234.50".
            orderDelivery.setAmount(orderDelivery.getAmount().replaceAll("[^\\d.]", ""));
            bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
            bundle.putString(Utils.FUEL_OPTION, fuelTankCylinder);
            bundle.putString(Utils.DIVISON_ID, divisionId);
            // gallons goes as text, for example "150.0".
            bundle.putString(Utils.ORDER_GALLONS,String.valueOf(gallons));
            Fragment fragment = new CouponFrag();
            fragment.setArguments(bundle);
            Utils.navigateFrag(getActivity(), fragment);
        }

    }


    /*check current day is on or off*/
    private boolean checkCurrentDayOnOff() {
        // Returns true only when the delivery day is today and business_hours holds a key
        // containing today's lowercase day name and "closed" whose value is "true". Today comes
        // from a "EEEE, MM-dd-yyyy, HH:mm aa" string split on commas, so dates[0] is the day name
        // in the default locale and dates[1] the date. If either parse throws, the two dates keep
        // their earlier values and the comparison below decides on those.
        JSONObject jsonObject = zonePrice.optJSONObject("business_hours");
        if (jsonObject != null && jsonObject.length() > 0) {
            Iterator<String> iterator = jsonObject.keys();
            Date today = new Date();
            Date deliveryDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String pattern = "EEEE, MM-dd-yyyy, HH:mm aa";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String currentDateTime = simpleDateFormat.format(Calendar.getInstance().getTime());
            String[] dates = currentDateTime.split(",");

            try {
                today = sdf.parse(dates[1]);
                deliveryDate = sdf.parse(orderDelivery.getDeliveryDay());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A delivery on any other day skips the closed check and returns false.
            if (today.equals(deliveryDate)) {
                return checkDayOffOn(jsonObject, dates[0], iterator);
            }
        }
        return false;
    }


    /*check Business hours*/
    private boolean checkBusinessHours() {
        // Returns false only when the delivery day is today and the current time lies between
        // today's start and end times, both inclusive; every other case returns true, which the
        // callers treat as outside business hours and answer with the after hour fee or the
        // closure message.
        JSONObject jsonObject = zonePrice;
        if (jsonObject != null) {
            jsonObject = jsonObject.optJSONObject("business_hours");
            if (jsonObject != null && jsonObject.length() > 0) {
                Iterator<String> iterator = jsonObject.keys();
                Date today = new Date();
                Date deliveryDate = new Date();
                boolean isPreviousOrder = true;
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm aa");

                String pattern = "EEEE, MM-dd-yyyy, HH:mm aa";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                // Same split as in checkCurrentDayOnOff; dates[2] holds the current time, parsed
                // with "HH:mm aa", so the comparison below is on time of day only.
                String currentDateTime = simpleDateFormat.format(Calendar.getInstance().getTime());
                String[] dates = currentDateTime.split(",");

                try {
                    today = sdf.parse(dates[1]);
                    deliveryDate = sdf.parse(orderDelivery.getDeliveryDay());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (today.equals(deliveryDate)) {
                    Date startTime = null, endTime = null, currentTime = null;
                    // Keys are visited in the object's iteration order, and a key belongs to today
                    // when the part before its first underscore matches the day name. The loop
                    // stops at today's end key, so today's start key must come before it,
                    // otherwise startTime stays null and the result is true. A time that fails to
                    // parse lands in the outer catch and that key is skipped.
                    for (int i = 0; i < jsonObject.length(); i++) {
                        try {
                            String keyName = iterator.next();
                            String day = jsonObject.getString(keyName);
                            String dayName = keyName.split("_")[0];

                            try {
                                if (dayName.equalsIgnoreCase(dates[0])) {
                                    currentTime = sdf2.parse(dates[2]);
                                    if (keyName.contains("start")) {
                                        startTime = sdf2.parse(day);
                                    } else if (keyName.contains("end")) {
                                        endTime = sdf2.parse(day);
                                        break;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no usable current, start or end time, isPreviousOrder keeps its initial
                    // true.
                    if (currentTime != null && startTime != null && endTime != null) {
                        if (currentTime.getTime() >= startTime.getTime() && currentTime.getTime() <= endTime.getTime()) {
                            isPreviousOrder = false;
                        } else {
                            isPreviousOrder = true;
                        }
                    }

                    return isPreviousOrder;
                }
            }
        }
        return true;
    }

    /*check day on off*/
    private boolean checkDayOffOn(JSONObject jsonObject, String dayName, Iterator<String> iterator) {
        // Walks the iterator it is given, once per key, and returns true as soon as a key
        // containing the lowercase day name and "closed" holds "true". The walk uses the iterator
        // up, so each call needs a fresh one, as checkCurrentDayOnOff supplies.
        boolean isOff = false;
        try {
            for (int i = 0; i < jsonObject.length(); i++) {
                String keyName = iterator.next();
                if (keyName.contains(dayName.toLowerCase()) && keyName.contains("closed")) {
                    String day = jsonObject.getString(keyName);
                    if (day.equalsIgnoreCase("true")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOff;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A granted call permission starts the company call through Utils.callCompany with an
        // empty number.
        if (requestCode == REQUEST_PHONE_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.callCompany(getActivity(), "");
            }
        }
    }


    private void showAlertDialog() {
        // Asks for confirmation of a non-card order. On yes, an order whose day
        // checkCurrentDayOnOff reports closed is submitted at once only inside business hours;
        // outside them the business_hours message is shown, and that dialog's "ok" callback
        // submits. Any other order is submitted as pending straight away.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.proceed_order)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        boolean checkDayOnOff = checkCurrentDayOnOff();

                        if (checkDayOnOff) {
                            if (!checkBusinessHours()) {
                                orderDelivery.setPaymentStatus("Pending");
                                submitOrder("");
                            } else {
                                String switchMessage = "";
                                // The message is taken only when the business_hours text contains
                                // "message"; otherwise the dialog gets an empty string.
                                if (zonePrice.optJSONObject("business_hours").toString().contains("message")) {
                                    switchMessage = zonePrice.optJSONObject("business_hours").optString("message");
                                }

                                successDialog = new SuccessDialog(getActivity(), switchMessage, iSuccessDialog, true);
                                successDialog.show();
                            }
                        } else {
                            orderDelivery.setPaymentStatus("Pending");
                            submitOrder("");
                        }

                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)

                .show();
    }


    /**
     * Draws the whole invoice from orderDelivery and writes the results back onto the order. It
     * merges duplicate addresses, draws one block per address with its fuel or cylinder rows, adds
     * delivery fee, taxes, server fees, the business-hours fee and the special discount, then sets
     * formattedTotalCost, totalFeeTaxValue and the order's amount. It runs again for each tax
     * reply and before each discount reply, clearing the rows it inflates so nothing doubles.
     */
    private void setDataOnUi(boolean isApi) {
        Log.i("nore====>", orderDelivery.getUserName());
        tvFullName.setText(orderDelivery.getUserName());
        tvEmail.setText(orderDelivery.getUserEmail());
        CustomerDao customerDao = new CustomerDao(getActivity());
        Customer customer = customerDao.getCustomer();

        // The company name row is shown only for organization customers and is not hidden again on
        // a later redraw.
        if (customer != null && customer.getUserType().equalsIgnoreCase("Organization")) {
            llCompanyName.setVisibility(View.VISIBLE);
            tvCompanyName.setText(orderDelivery.getUserCompanyName());

        }
        String phoneNumber = orderDelivery.getPhone();
        // A phone without dashes and longer than six characters is split 3-3-rest, so "1234567890"
        // becomes "123-456-7890"; a number that already has a dash is shown as stored.
        if (!orderDelivery.getPhone().contains("-") && orderDelivery.getPhone().length() > 6) {
            phoneNumber = orderDelivery.getPhone().substring(0, 3) + "-" + orderDelivery.getPhone().substring(3, 6) + "-" + orderDelivery.getPhone().substring(6, orderDelivery.getPhone().length());
        }
        tvPhone.setText(phoneNumber);
        tvDeliveryDay.setText(orderDelivery.getDeliveryDay());
        tvFillPipeInfo.setText(orderDelivery.getTankPipeInfo());
        if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
            // A stored "N/A" location is shown as the no_ans string instead.
            tvTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) : orderDelivery.getTankFillLocation());
        } else {
            tvOtherTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) : orderDelivery.getTankFillLocation());
        }
        tvTankType.setText(orderDelivery.getTankType());

        // The special discount applies only to non-cylinder orders whose customer discount is set
        // and not "0.0"; discountPerGallons keeps the last value set, even when the row is hidden
        // later.
        if (customer != null && !TextUtils.isEmpty(customer.getDiscount())) {
            if (!customer.getDiscount().equalsIgnoreCase("0.0") && !orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
                ll_special_discount.setVisibility(View.VISIBLE);
                discountPerGallons = Float.parseFloat(customer.getDiscount());
            } else {
                ll_special_discount.setVisibility(View.GONE);
            }
        } else {
            ll_special_discount.setVisibility(View.GONE);

        }

        Log.i("nore===>", orderDelivery.getOrderNote());
        tvNotes.setText(orderDelivery.getOrderNote());
        Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
        tvBillStreet.setText(orderDelivery.getBillingStreetAddress() + ", " + orderDelivery.getBillingCity() + ", " + orderDelivery.getBillingState() + ", " + orderDelivery.getBillingZip());

        tvDeliveryAccountNo.setText(customer != null ? customer.getAccountNumber() : "");
        tvPaymentType.setText(orderDelivery.getPaymentType());

        if (gallonLiter.equalsIgnoreCase("Liters")) {
            if (orderDelivery.getPaymentType().equalsIgnoreCase("Check")) {
                tvPaymentType.setText(R.string.payment_type_cheque);
            } else {
                tvPaymentType.setText(orderDelivery.getPaymentType());
            }
        } else {
            tvPaymentType.setText(orderDelivery.getPaymentType());
        }


        if (orderDelivery.getDeliveryDay() != null) {
            ll_DeliveryDay.setVisibility(View.VISIBLE);
            tv_delivery_day1.setText(orderDelivery.getDeliveryDay());
        } else {
            tv_delivery_day1.setText(orderDelivery.getDeliveryDay());
        }

        if (!TextUtils.isEmpty(orderDelivery.getDeliveryDateLabel()) && orderDelivery.getDeliveryDateLabel() != null) {
            tvDeliveryDateLabel.setText(orderDelivery.getDeliveryDateLabel());
        }


        // Non-card orders relabel the pay button as submit, and the confirmation dialog handles
        // them.
        if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {
            btnPay.setText(getResources().getString(R.string.submit_order));
        }


        // The address blocks are removed first so that child index k below matches address k.
        if (llMain.getChildCount() > 0) {
            llMain.removeAllViews();
        }

        // Merging must run before the loop, because it replaces the order's address list with one
        // entry per address id and the loop reads that new list.
        setAddressUniqueList();


        // fuelTotalCost and deliveryFee accumulate over every address; in estimate mode
        // fuelTotalCost counts gallons or liters instead of money.
        float totalGallonFee = 0.0f;
        float fuelTotalCost = 0;
        float specailDiscount = 0;
        float deliveryFee = 0;
        ArrayList<String> fuelName = new ArrayList<>();
        ArrayList<String> addFuelname;

        for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
            addFuelname = new ArrayList<>();
            Address manageAddress = orderDelivery.getAddressArrayList().get(k);
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.preview_fuel_tank_from_address, null, false);
            llMain.addView(v);

            // Child k is the block just added, since llMain was emptied and one block is added per
            // address.
            TextView tvDeliveryAddress = llMain.getChildAt(k).findViewById(R.id.tv_delivery_address);
            TextView tvPreviewAddress = llMain.getChildAt(k).findViewById(R.id.tv_preview_address);
            TextView tvCostGauge = llMain.getChildAt(k).findViewById(R.id.tv_cost_gauge);
            TextView tvTankOwnerHeder = llMain.getChildAt(k).findViewById(R.id.tv_tank_owned_header);
            LinearLayout ll_preview_tank_fuel = llMain.getChildAt(k).findViewById(R.id.ll_preview_tank_fuel);

            TextView tvGal = llMain.getChildAt(k).findViewById(R.id.tv_gal);
            TextView tvGalDelivered = llMain.getChildAt(k).findViewById(R.id.tv_gal_delivered);
            TextView tvPpg = llMain.getChildAt(k).findViewById(R.id.tv_ppg);

            LinearLayout ll_fuel_preview = llMain.getChildAt(k).findViewById(R.id.ll_fuel_preview);
            LinearLayout ll_cylinder_preview = llMain.getChildAt(k).findViewById(R.id.ll_cylinder_preview);
            TextView tvHeaderPrice = llMain.getChildAt(k).findViewById(R.id.tv_header_price);
            LinearLayout llAddressType = llMain.getChildAt(k).findViewById(R.id.ll_address_type);
            TextView tvAddressType = llMain.getChildAt(k).findViewById(R.id.tv_address_type);

            // The address type row appears only for a non-empty type that is not the text "null".
            if (manageAddress != null && !TextUtils.isEmpty(manageAddress.getAddressType()) && !manageAddress.getAddressType().equalsIgnoreCase("null")) {
                llAddressType.setVisibility(View.VISIBLE);
            } else {
                llAddressType.setVisibility(View.GONE);
            }
            if (manageAddress != null) {
                tvAddressType.setText(" " + manageAddress.getAddressType());
            }

            if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
                tvGal.setText(getString(R.string.gal));
            } else {
                if (gallonLiter.equalsIgnoreCase("Liters")) {
                    tvGal.setText(getString(R.string.liters));
                } else {
                    tvGal.setText(getString(R.string.gallons));
                }

            }
            tvDeliveryAddress.setText("Delivery Address :");
            if (manageAddress != null) {
                tvPreviewAddress.setText(Utils.getAddress(manageAddress, getContext()));
            }


            // Cylinder blocks list every cylinder with a size and a quantity above zero, sorted by
            // size.
            if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
                ll_cylinder_preview.setVisibility(View.VISIBLE);
                ll_fuel_preview.setVisibility(View.GONE);
                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                    tvHeaderPrice.setVisibility(View.GONE);
                } else {
                    tvHeaderPrice.setVisibility(View.VISIBLE);
                }
                ArrayList<TankCylinder> cylinderList = new ArrayList<TankCylinder>();
                if (ll_preview_tank_fuel.getChildCount() > 0) {
                    ll_preview_tank_fuel.removeAllViews();
                }
                if (manageAddress.getTankCylinderArrayList() != null) {
                    for (int i = 0; i < manageAddress.getTankCylinderArrayList().size(); i++) {
                        Log.e("checking", " and size is : " + manageAddress.getTankCylinderArrayList().size());
                        if (!TextUtils.isEmpty(manageAddress.getTankCylinderArrayList().get(i).getTankSize()) && Float.parseFloat(!TextUtils.isEmpty(manageAddress.getTankCylinderArrayList().get(i).getQuantity()) ? manageAddress.getTankCylinderArrayList().get(i).getQuantity() : "0") > 0) {
                            TankCylinder tankCylinder = manageAddress.getTankCylinderArrayList().get(i);
                            cylinderList.add(tankCylinder);
                        }
                    }

                    // Sizes are compared as integers after removing everything but digits and
                    // dots, so sizes must be whole numbers such as "100 lb", which sorts as 100.
                    Collections.sort(cylinderList, (first, second) -> {
                        return Integer.valueOf(first.getTankSize().replaceAll("[^\\d.]", "")).compareTo(Integer.valueOf(second.getTankSize().replaceAll("[^\\d.]", "")));
                    });

                    // floatMax tracks the largest size in this address and picks its delivery fee.
                    float floatMax = 0;
                    for (int j = 0; j < cylinderList.size(); j++) {
                        Log.e("checking", " and size is : " + cylinderList.size());

                        if (!TextUtils.isEmpty(cylinderList.get(j).getTankSize())) {
                            View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cylinder_value_preview_address, null, false);
                            ll_preview_tank_fuel.addView(contentView);
                            // Index j matches the row just added because cylinderList holds only
                            // entries with a size, so every pass adds a row.
                            TextView tvTankSize = ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                            TextView tvPrice = ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_price);
                            TextView tvCost = ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost);
                            TextView tvCostTotal = ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost_total);
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                tvPrice.setVisibility(View.GONE);
                            } else {
                                tvPrice.setVisibility(View.VISIBLE);
                            }
                            TankCylinder tankCylinderObj = cylinderList.get(j);
                            tvTankSize.setText(!TextUtils.isEmpty(tankCylinderObj.getTankSize()) ? tankCylinderObj.getTankSize() : "");
                            tvPrice.setText(Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getFuelTypePrice()) ? tankCylinderObj.getFuelTypePrice() : "0")));
                            tvCost.setText(tankCylinderObj.getQuantity().contains(".") ? Utils.convert2DecimalPlace(Float.parseFloat(tankCylinderObj.getQuantity())) : tankCylinderObj.getQuantity());
                            if (Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getTankSize()) ? tankCylinderObj.getTankSize() : "0") > floatMax) {
                                floatMax = Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getTankSize()) ? tankCylinderObj.getTankSize() : "0");
                            }
                            // Each line cost is price times quantity, so 2 at 25.00 shows 50.00.
                            float cost = Float.parseFloat(!TextUtils.isEmpty(tankCylinderObj.getFuelTypePrice()) ? tankCylinderObj.getFuelTypePrice() : "0") * Float.parseFloat(tankCylinderObj.getQuantity());
                            tvCostTotal.setText(Utils.convert2DecimalPlace(cost));
                            fuelTotalCost += cost;

                        }
                    }
                    // The value stored is the running fuelTotalCost over all addresses drawn so
                    // far.
                    orderDelivery.getAddressArrayList().get(k).setTotal(fuelTotalCost);
                    float smallFee = Float.parseFloat(smallDeliveryFee);
                    float largeFee = Float.parseFloat(largeDeliveryFee);
                    // Each address adds its own delivery fee: a largest size up to 20 uses
                    // smallDeliveryFee, above it largeDeliveryFee.
                    float delivery = floatMax <= 20 ? smallFee : largeFee;
                    deliveryFee += delivery;
                    Log.e("value", "=deliveryFees=>" + deliveryFee);
                }

            } else {
                ll_cylinder_preview.setVisibility(View.GONE);
                ll_fuel_preview.setVisibility(View.VISIBLE);

                if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
                    tvPpg.setVisibility(View.VISIBLE);
                } else {
                    tvPpg.setVisibility(View.GONE);
                }

                // In estimate mode the cost header reads as an estimate in gallons or liters and
                // the unit column is hidden.
                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                    tvCostGauge.setText(getContext().getResources().getString(R.string.Estimate_gallon));
                    if (gallonLiter.equalsIgnoreCase("Liters")) {
                        tvCostGauge.setText(getContext().getResources().getString(R.string.Estimate_liter));
                    }
                    tvGal.setVisibility(View.GONE);
                } else {
                    if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
                        tvCostGauge.setText(getContext().getResources().getString(R.string.sub_total));
                    } else {
                        tvCostGauge.setText(getContext().getResources().getString(R.string.cost));
                    }
                    tvGal.setVisibility(View.VISIBLE);
                }


                if (ll_preview_tank_fuel.getChildCount() > 0) {
                    ll_preview_tank_fuel.removeAllViews();
                }

                if (manageAddress.getFuelTypesArrayList() != null) {
                    int ii;
                    for (ii = 0; ii < manageAddress.getFuelTypesArrayList().size(); ii++) {
                        FuelTank fuelTank = manageAddress.getFuelTypesArrayList().get(ii);
                        Log.e("checking", " size is " + manageAddress.getFuelTypesArrayList().size());

                        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preview_tank_fuel_gauge, null, false);
                        ll_preview_tank_fuel.addView(contentView);
                        TextView tvFuelName = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_fuelName);
                        TextView tvTankGauge = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_tank_gauage);
                        TextView tvTankGalDelivered = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_tank_gallon_delivered);
                        TextView tvValuePpg = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_value_ppg);
                        TextView tvTankSize = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_tank_size);
                        TextView tvCost = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_cost);
                        TextView tvTankOwned = ll_preview_tank_fuel.getChildAt(ii).findViewById(R.id.tv_tank_owned);

                        // Ownership shows "Yes" when the owner text contains "Customer", "No" when
                        // it contains "Company", and "Unknown" otherwise or when absent.
                        if (manageAddress.getFuelTypesArrayList().get(ii).getTankOwnedBy() != null) {
                            if (manageAddress.getFuelTypesArrayList().get(ii).getTankOwnedBy().contains("Customer")) {
                                tvTankOwned.setText("Yes");
                            } else if (manageAddress.getFuelTypesArrayList().get(ii).getTankOwnedBy().contains("Company")) {
                                tvTankOwned.setText("No");
                            } else {
                                tvTankOwned.setText("Unknown");
                            }
                        } else {
                            tvTankOwned.setText("Unknown");
                        }

                        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                            tvCost.setVisibility(View.GONE);
                        } else {
                            tvCost.setVisibility(View.VISIBLE);
                        }
                        // The fuel name comes from the local fuel type table; an unknown type
                        // shows an empty name.
                        FuelTypes fuelType = fuelTypeDao.getFuelTypes(fuelTank.getFuelTypeId());
                        tvFuelName.setText(fuelType != null ? fuelType.getName() : "");
                        String estimate_cost = "0.0";
                        // The estimate cost defaults to "0.0" and loses its "$" before parsing.
                        if (!TextUtils.isEmpty(fuelTank.getEstimateCost())) {
                            estimate_cost = fuelTank.getEstimateCost();
                        }
                        if (estimate_cost.contains("$")) {
                            estimate_cost = estimate_cost.replace("$", "");
                        }
                        String tank_gal = "0.0";
                        if (!TextUtils.isEmpty(fuelTank.getQuantity())) {
                            tank_gal = fuelTank.getQuantity();
                        }
                        // In estimate mode the row adds its quantity, not its cost, to
                        // fuelTotalCost, and the unit-labelled cost text is built but hidden.
                        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                            tvCost.setText(Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0")) + " gal.");
                            if (gallonLiter.equalsIgnoreCase("Liters")) {
                                tvCost.setText(Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0")) + " ltr.");
                            }
                            fuelTotalCost += Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0");
                            tvCost.setVisibility(View.GONE);
                        } else {
                            tvCost.setText("$" + Utils.convert2DecimalPlace(Float.parseFloat(estimate_cost)));
                            fuelTotalCost += Float.parseFloat(estimate_cost);
                            tvCost.setVisibility(View.VISIBLE);
                        }
                        // The gauge shows the quantity cut at the decimal point, and that whole
                        // number is written back onto the tank, so "12.7" is shown and stored as
                        // "12"; later redraws and the gallon fee use the cut value.
                        tvTankGauge.setText(tank_gal != null && tank_gal.contains(".") ? tank_gal.split("\\.")[0] : tank_gal);
                        fuelTank.setQuantity(tvTankGauge.getText().toString());

                        tvTankSize.setText(fuelTank.getTankSize());

                        // The special discount uses tank_gal, read before the cut, times
                        // discountPerGallons; 100 gallons at 0.10 add 10.00.
                        specailDiscount = specailDiscount + (Float.parseFloat(tank_gal) * discountPerGallons);

                        orderDelivery.getAddressArrayList().get(k).setTotal(fuelTotalCost);
                        addFuelname.add(fuelType != null ? fuelType.getName() : "");
                        if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.compass_package))) {
                            tvValuePpg.setVisibility(View.VISIBLE);
                            String estimateCost = !TextUtils.isEmpty(fuelTank.getEstimateCost()) ? fuelTank.getEstimateCost() : "0";
                            if (estimateCost.contains("$")) {
                                estimateCost = estimateCost.replace("$", "");
                            }
                            // Price per unit is the estimate cost over the quantity with commas
                            // removed, rounded to three places; 350 over 100 gives 3.5.
                            tvValuePpg.setText("" + Utils.roundOffThreeDecimalPlaces(Float.parseFloat(estimateCost) / Float.parseFloat(replaceComma(!TextUtils.isEmpty(tank_gal) ? tank_gal : "0"))));
                        }

                        // The gallon fee uses the cut quantity, so a fee of 0.05 on "12.7" adds
                        // 0.60.
                        if (isGallonFee.equalsIgnoreCase("true")) {
                            totalGallonFee = totalGallonFee + Float.parseFloat(gallonFeeAmount) * Float.parseFloat(tvTankGauge.getText().toString());
                        }
                    }
                    // Each address adds its fuel names once, however many tanks share a type.
                    HashSet<String> uniqueFuelNames = new HashSet<String>(addFuelname);
                    ArrayList<String> distinctFuelNames = new ArrayList<>(uniqueFuelNames);
                    fuelName.addAll(distinctFuelNames);
                }


            }


        }

        // The delivery fee row shows only for non-fuel-tank orders with a fee other than zero.
        if (deliveryFee != 0 && !orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
            viewDeliveryFee.setVisibility(View.VISIBLE);
            ll_DeliveryFee.setVisibility(View.VISIBLE);
        } else {
            ll_DeliveryFee.setVisibility(View.GONE);
            viewDeliveryFee.setVisibility(View.GONE);
        }

        tvDeliveryFee.setText("$" + Utils.convert2DecimalPlace(deliveryFee));
        tvGallonFee.setText("$" + Utils.convert2DecimalPlace(totalGallonFee));


        // Tax rows start hidden and each shows only when some address carries a positive value;
        // when several addresses do, the last one's value is shown and counted, as each assignment
        // replaces the previous.
        ll_sales.setVisibility(View.GONE);
        ll_county.setVisibility(View.GONE);
        ll_state.setVisibility(View.GONE);
        ll_city.setVisibility(View.GONE);
        float city = 0.0f, state = 0.0f, county = 0.0f, salesTax = 0.0f;
        for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
            Address manageAddress;
            manageAddress = orderDelivery.getAddressArrayList().get(k);

            // Taxes are strings stored by the tax reply; "12.5" shows as "$12.50".
            if (!TextUtils.isEmpty(manageAddress.getSalesTax()) && Double.parseDouble(manageAddress.getSalesTax()) > 0) {
                tvSalesTax.setText("$" + String.format("%.2f", Double.parseDouble(manageAddress.getSalesTax())));
                ll_sales.setVisibility(View.VISIBLE);
                salesTax = Float.parseFloat(manageAddress.getSalesTax());
            }
            if (!TextUtils.isEmpty(manageAddress.getCountyTax()) && Double.parseDouble(manageAddress.getCountyTax()) > 0) {
                tvCountyTax.setText("$" + String.format("%.2f", Double.parseDouble(manageAddress.getCountyTax())));
                ll_county.setVisibility(View.VISIBLE);
                county = Float.parseFloat(manageAddress.getCountyTax());
            }
            if (!TextUtils.isEmpty(manageAddress.getStateTax()) && Double.parseDouble(manageAddress.getStateTax()) > 0) {
                tvStateTax.setText("$" + String.format("%.2f", Double.parseDouble(manageAddress.getStateTax())));
                ll_state.setVisibility(View.VISIBLE);
                state = Float.parseFloat(manageAddress.getStateTax());
            }
            if (!TextUtils.isEmpty(manageAddress.getCityTax()) && Double.parseDouble(manageAddress.getCityTax()) > 0) {
                tvCityTax.setText("$" + String.format("%.2f", Double.parseDouble(manageAddress.getCityTax())));
                ll_city.setVisibility(View.VISIBLE);
                city = Float.parseFloat(manageAddress.getCityTax());
            }
        }
        float otherFee = 0;
        // Server fee rows are removed first, since this method runs more than once.
        if (llOtherFee.getChildCount() > 0) {
            llOtherFee.removeAllViews();
        }
        if (orderDelivery.getOtherFee() != null) {
            Iterator<String> iterator = orderDelivery.getOtherFee().keys();
            // Each key of the fee object becomes one row titled by the key; the row is added
            // before the value is read, so child l stays aligned with l even when a value fails to
            // parse and that row is left empty.
            for (int l = 0; l < orderDelivery.getOtherFee().length(); l++) {
                try {
                    View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_fee_view, null, false);
                    llOtherFee.addView(contentView);
                    TextView tvOtherFeeTitle = llOtherFee.getChildAt(l).findViewById(R.id.tv_other_fee);
                    TextView tvOtherFeeValue = llOtherFee.getChildAt(l).findViewById(R.id.tv_other_fee_value);
                    String key = iterator.next();
                    String value = orderDelivery.getOtherFee().getString(key);
                    tvOtherFeeTitle.setText(key);
                    tvOtherFeeValue.setText("$" + String.format("%.2f", Double.parseDouble(value)));
                    otherFee += Float.parseFloat(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This repeats the fee rule used for the tax request and appends one fee row after the
        // server's other fees, when zonePrice has business_hours. The chosen name and value are
        // kept on the order for submission.
        if (zonePrice.optJSONObject("business_hours") != null && zonePrice.optJSONObject("business_hours").has("fuel_delivery_fee") && checkCurrentDayOnOff()) {
            View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_fee_view, null, false);
            llOtherFee.addView(contentView);
            TextView tvOtherFeeTitle = llOtherFee.getChildAt(llOtherFee.getChildCount() - 1).findViewById(R.id.tv_other_fee);
            TextView tvOtherFeeValue = llOtherFee.getChildAt(llOtherFee.getChildCount() - 1).findViewById(R.id.tv_other_fee_value);
            if (!checkBusinessHours()) {
                String regularHourFee = zonePrice.optJSONObject("business_hours").optJSONObject("fuel_delivery_fee").optString("regular_hour_fee");
                // An empty fee is sent as no fee, so it counts as 0 here.
                regularHourFee = TextUtils.isEmpty(regularHourFee) ? "0" : regularHourFee;
                tvOtherFeeTitle.setText(zonePrice.optJSONObject("business_hours").optString("regular_hour_fee_name"));
                tvOtherFeeValue.setText("$" + String.format("%.2f", Double.parseDouble(regularHourFee)));
                otherFee += Float.parseFloat(regularHourFee);
                orderDelivery.setBusinessHoursFeeName(tvOtherFeeTitle.getText().toString());
                orderDelivery.setBusinessHoursFeeValue(String.format(Locale.US, "%.2f", Double.parseDouble(regularHourFee)));

            } else {

                String afterFee = zonePrice.optJSONObject("business_hours").optJSONObject("fuel_delivery_fee").optString("after_hour_fee");
                afterFee = TextUtils.isEmpty(afterFee) ? "0" : afterFee;
                tvOtherFeeTitle.setText(zonePrice.optJSONObject("business_hours").optString("after_hour_fee_name"));
                tvOtherFeeValue.setText("$" + String.format("%.2f", Double.parseDouble(afterFee)));
                orderDelivery.setBusinessHoursFeeName(tvOtherFeeTitle.getText().toString());
                orderDelivery.setBusinessHoursFeeValue(String.format(Locale.US, "%.2f", Double.parseDouble(afterFee)));
                otherFee += Float.parseFloat(afterFee);
            }
        }

        // The fuel subtotal shows with "gal." or "ltr." in estimate mode and with "$" otherwise.
        String totalCostValue = Utils.getPriceInfraction(Double.parseDouble(String.valueOf(fuelTotalCost)));
        tvTotalCost.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? totalCostValue + " gal." : "$" + totalCostValue);

        if (gallonLiter.equalsIgnoreCase("Liters")) {
            tvTotalCost.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? totalCostValue + " ltr." : "$" + totalCostValue);
        }

        tv_special_discount_type.setText("Discount/gal ($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");

        if (gallonLiter.equalsIgnoreCase("Liters")) {
            tv_special_discount_type.setText("Discount/Liter ($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");
        }

        tv_special_discount.setText("-" + "$" + Utils.convert2DecimalPlace(specailDiscount));
        // The special discount is rounded to two places and negated, so 10.004 becomes -10.00.
        float afterDiscount = -Float.parseFloat(Utils.convert2DecimalPlace(specailDiscount));
        // The grand total adds fuel subtotal, delivery fee, the four taxes and other fees, then
        // subtracts the special discount; 350 + 0 + 20 + 5 - 10 gives 365.00 before grouping.
        formattedTotalCost = Utils.getPriceInfraction(Double.parseDouble(Utils.convert2DecimalPlace(fuelTotalCost + deliveryFee + city + state + county + salesTax + otherFee + afterDiscount)));


        tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotalCost + " gal." : "$" + formattedTotalCost);

        if (gallonLiter.equalsIgnoreCase("Liters")) {
            tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotalCost + " ltr." : "$" + formattedTotalCost);
        }

        // Everything in the total except the fuel subtotal, 15 in the example above, kept so that
        // coupon requests can add it back to an eligible fuel subtotal.
        totalFeeTaxValue = deliveryFee + city + state + county + salesTax + otherFee + afterDiscount;
        Log.e("cost", "and cost value is : " + tvTotal.getText().toString());
        tvBalanceDue.setText("$" + formattedTotalCost);
        // The order's amount now holds the grouped total text, which the coupon link strips back
        // to digits and submitOrder later replaces.
        orderDelivery.setAmount(formattedTotalCost);


        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Removes commas so that a quantity such as "1,200" parses as 1200.
     */
    private String replaceComma(String tank_cost) {
        String changedCostValue=tank_cost;
        if (tank_cost.contains(",")) {
            changedCostValue=tank_cost.replace(",", "");
        }
        return changedCostValue;

    }
//Function to remove duplicates from an ArrayList

    private void setAddressUniqueList() {

        // Map to store the fuel objects against the address id
        HashMap<Integer, ArrayList<FuelTank>> fuelMap = new HashMap<>();
        // Groups fuel tanks or cylinders by address id and keeps the first address object for each
        // id, in order of first appearance. Each address is handed the map's own list for its id,
        // so items added later for the same id also appear on the kept address: A(id 1, tank x),
        // B(id 2, tank y), C(id 1, tank z) become A with x and z, then B with y. Any order that is
        // not a fuel tank order is grouped by cylinders.
        HashMap<Integer, ArrayList<TankCylinder>> cylinderMap = new HashMap<>();
        ArrayList<Address> uniqueAddressList = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = orderDelivery.getAddressArrayList().get(i);
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && address != null && address.getFuelTypesArrayList() != null) {
                for (FuelTank fuel : address.getFuelTypesArrayList()) {
                    // The empty-map case and the missing-key case both start a new list for the
                    // id.
                    if (fuelMap.size() == 0) {
                        ArrayList<FuelTank> fuelList = new ArrayList<>();
                        fuelList.add(fuel);
                        fuelMap.put(address.getId(), fuelList);
                    } else {
                        if (fuelMap.containsKey(address.getId())) {
                            ArrayList<FuelTank> fuelList = fuelMap.get(address.getId());
                            if (fuelList != null) {
                                fuelList.add(fuel);
                            }
                            fuelMap.put(address.getId(), fuelList);
                        } else {
                            ArrayList<FuelTank> fuelList = new ArrayList<>();
                            fuelList.add(fuel);
                            fuelMap.put(address.getId(), fuelList);
                        }
                    }

                }

                address.setFuelTypesArrayList(new ArrayList<>());
                address.setFuelTypesArrayList(fuelMap.get(address.getId()));
                /*update address ArrayList to the unique */
                if (getAddressId(uniqueAddressList, address.getId()) == null) {
                    uniqueAddressList.add(address);
                }
            } else {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    if (cylinderMap.size() == 0) {
                        ArrayList<TankCylinder> cylinderList = new ArrayList<>();
                        cylinderList.add(tankCylinder);
                        cylinderMap.put(address.getId(), cylinderList);
                    } else {
                        if (cylinderMap.containsKey(address.getId())) {
                            ArrayList<TankCylinder> cylinderList = cylinderMap.get(address.getId());
                            if (cylinderList != null) {
                                cylinderList.add(tankCylinder);
                            }
                            cylinderMap.put(address.getId(), cylinderList);
                        } else {
                            ArrayList<TankCylinder> cylinderList = new ArrayList<>();
                            cylinderList.add(tankCylinder);
                            cylinderMap.put(address.getId(), cylinderList);
                        }
                    }

                }
                address.setTankCylinderArrayList(new ArrayList<>());
                address.setTankCylinderArrayList(cylinderMap.get(address.getId()));
                /*update address ArrayList to the unique */
                if (getAddressId(uniqueAddressList, address.getId()) == null) {
                    uniqueAddressList.add(address);
                }
            }

        }
        orderDelivery.setAddressArrayList(uniqueAddressList);
    }

    /**
     * Linear search returning the first address whose id matches, or null when none does.
     */
    private Address getAddressId(ArrayList<Address> uniqueAddressList, Integer id) {
        for (Address address : uniqueAddressList) {
            if (address.getId() == id) {
                // Return the matching object if found
                return address;
            }
        }
        return null;
    }

    /**
     * Works out how much a tank can take from its gauge reading and capacity, both stripped of
     * every non-digit first, so "30%" reads 30 and dots go too, making "12.5" read 125. Propane
     * tanks fill to 80 percent and others to 100: a propane tank at 30 with capacity 500 takes (80
     * - 30) × 500 / 100 = 250, another type 350. A gauge above the fill level gives a negative
     * result.
     */
    private Float calculateGallons(String presentGuage, String tankCapacity, String tank_type, String fuelTypeCost) {
        presentGuage = presentGuage.replaceAll("\\D+", "");
        tankCapacity = tankCapacity.replaceAll("\\D+", "");
        float gal = 0;
        float presetT = 0f;
        float tankSz = 0f;
        if (!TextUtils.isEmpty(presentGuage)) {
            presetT = Float.parseFloat(presentGuage);
        }
        if (!TextUtils.isEmpty(tankCapacity)) {
            tankSz = Float.parseFloat(tankCapacity);
        }
        if (!TextUtils.isEmpty(tank_type) && tank_type.toLowerCase().contains("propane")) {

            gal = (80 - presetT) * tankSz;
            gal = gal / 100;
        } else {

            gal = (100 - presetT) * tankSz;
            gal = gal / 100;
        }
        return gal;
    }

    @Override
    public void onSuccessCallback(String status) {
        // Handles the choice made in a SuccessDialog by its status text: "add_more" goes back and
        // opens a fresh delivery screen, "exit" clears the back stack and shows past deliveries,
        // "ok" submits the order as pending after the business-hours message, and "phn" calls the
        // company, asking for the call permission first if needed.
        if (status.equals("add_more")) {
            Utils.onBackPressed(getActivity());
            // Utils.onBackPressed runs first, then one more back stack entry is popped before
            // DeliveryFrag is added to the container.
            FragmentManager mfragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction mfragmentTransaction = mfragmentManager.beginTransaction();
            mfragmentManager.popBackStack();
            mfragmentTransaction.add(R.id.container, new DeliveryFrag());
            mfragmentTransaction.addToBackStack(null).commit();

        } else if (status.equalsIgnoreCase("exit")) {
            Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
            Utils.navigateFrag(getActivity(), new PreviousDeliveryFrag(true));

        } else if (status.equalsIgnoreCase("ok")) {
            orderDelivery.setPaymentStatus("Pending");
            submitOrder("");
        } else if (status.equalsIgnoreCase("phn")) {
            // Without the permission the request goes through the activity with
            // REQUEST_PHONE_CALL; with it the shown phone text is passed to Utils.callCompany.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);

            } else {
                Utils.callCompany(getActivity(), tvPhone.getText().toString());
            }
        }
    }


    /**
     * Entry point after a card payment: stores the payment's order id and reference, marks the
     * order successful and submits it.
     */
    public void getSucessPayment(String orderId, String retRef) {
        this.orderId = orderId;
        this.retRef = retRef;
        orderDelivery.setPaymentStatus("Successful");
        submitOrder(getResources().getString(R.string.payment_msg_order_submit));
    }

    /**
     * Copies the payment, coupon and display settings onto orderDelivery, inserts it into the
     * local table, keeps the new row id and posts it when online; the reply comes back to
     * onReceived as an order object. Offline the order stays only in the local table and a toast
     * reports the lost connection.
     */
    private void submitOrder(String status) {
        orderDelivery.setOrderId(orderId);
        orderDelivery.setRetRef(retRef);
        orderDelivery.setCouponId(couponId);
        // The price differential is taken from the first address.
        orderDelivery.setPriceDifferential(orderDelivery.getAddressArrayList().get(0).getPriceDifferential());
        // Discounts are stored as the shown texts without "-$", so "-$10.00" is stored as "10.00";
        // a text without "-$" is stored as it stands.
        String special_discount = tv_special_discount.getText().toString().contains("-$") ? tv_special_discount.getText().toString().replace("-$", "") : tv_special_discount.getText().toString();
        String discount = tvDiscount.getText().toString().contains("-$") ? tvDiscount.getText().toString().replace("-$", "") : tvDiscount.getText().toString();
        orderDelivery.setDiscount(discount);
        orderDelivery.setSpecialDiscount(special_discount);
        orderDelivery.setCouponCode(coupon);
        orderDelivery.setPercentageValue(percentageValue);
        // The amount field receives the coupon type, empty when no discount was applied, replacing
        // the total set by setDataOnUi.
        orderDelivery.setAmount(amountType);
        orderDelivery.setOrderInvoice(orderInvoice);
        orderDelivery.setDeliveryDateLabel(deliveryDateLabel);
        orderDelivery.setOrderInvoiceEnabled(isOrderInvoiceEnabled);
        // The row id is kept on the order so the server reply can update that same row.
        int id = (int) orderDeliveryDao.insertOrderDelivery(orderDelivery);
        orderDelivery.setId(id);
        sharedPrefDelivery.setFuelCylinderBoth(fuelTankCylinder);
        if (iConnect.isConnectingToInternet()) {
            String url = "https://app.fuel-orders.example/api/v2/order_deliveries";
            ServerRequest serverRequest = new ServerRequest(mContext, url, ServerType.ServerRequestType.POST, CreateRequest.getRequestForOrder(getActivity(), orderDelivery), iServerRequest, true, true);
            serverRequest.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private BroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in onCreateView.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceived(String message) {
        Log.i("Messgae:", "" + message);
        try {
            // Tells server replies apart: a message equal to unprocess_entity opens the logout
            // dialog, an empty one reports an error, and JSON is read as a discount reply when it
            // has "discount", a tax reply when it has "taxes", a saved order when it has "order",
            // and otherwise as an error carrying "message". Malformed JSON only closes the
            // progress dialog.
            if (message != null && message.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                if (message == null || message.length() <= 0) {
                    pDialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                } else {
                    if (message != null && !message.equalsIgnoreCase("")) {

                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject order = jsonObject.optJSONObject("order");

                        // Every reply without an order object redraws the invoice first, so a
                        // discount below starts from a freshly computed undiscounted total, and
                        // the tax branch draws once more after storing the taxes.
                        if (order == null) {
                            setDataOnUi(true);
                        }

                        Object json = new JSONTokener(message).nextValue();

                        if (json instanceof JSONObject) {
                            // The server returns the coupon's subtotal and discount; the shown
                            // total becomes formattedTotalCost minus the discount, while balance
                            // due shows sub_total as sent.
                            if (jsonObject.has("discount")) {
                                String subTotal = Utils.getPriceInfraction(Double.parseDouble(jsonObject.optString("sub_total")));
                                String discount = Utils.getPriceInfraction(Double.parseDouble(jsonObject.optString("discount")));
                                couponId = jsonObject.optInt("coupon_id");
                                tvApplyCoupon.setText(getActivity().getResources().getString(R.string.applied_coupon));

                                // Commas are removed before subtracting, so "1,234.50" minus
                                // "34.50" gives 1200 before formatting.
                                String totalValue = formattedTotalCost.replace(",", "");
                                String discountValue = discount.replace(",", "");
                                Double discountedTotal = Double.parseDouble(totalValue) - (Float.parseFloat(discountValue));

                                String formatInfraction = Utils.getPriceInfraction(discountedTotal);
                                tvTotal.setText("$" + formatInfraction);
                                tvBalanceDue.setText("$" + subTotal);
                                llDiscount.setVisibility(View.VISIBLE);
                                llCouponCode.setVisibility(View.GONE);
                                coupon = jsonObject.optString("code");

                                // The type label follows the chosen coupon: "amount" shows a plain
                                // label, "amount_per_gallon" the per-unit value, and any other
                                // type the percentage; a discount of the text "null" counts as 0.
                                if (couponObj != null) {
                                    percentageValue = couponObj.getDiscount();
                                    amountType = couponObj.getType();
                                    if (amountType.equalsIgnoreCase("amount")) {
                                        tvDiscountType.setText("Coupon Discount:");
                                    } else if (amountType.equalsIgnoreCase("amount_per_gallon")) {

                                        String amountValue = "";
                                        if (!couponObj.getDiscount().equalsIgnoreCase("null")) {
                                            amountValue = couponObj.getDiscount();
                                        } else {
                                            amountValue = "0";
                                        }

                                        tvDiscountType.setText("Coupon Discount: $" + Utils.convert2DecimalPlace(Float.parseFloat(amountValue)));

                                    } else {
                                        String percentageDiscountValue = "";
                                        if (!couponObj.getDiscount().equalsIgnoreCase("null")) {
                                            percentageDiscountValue = couponObj.getDiscount();
                                        } else {
                                            percentageDiscountValue = "0";
                                        }
                                        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                            percentageDiscountValue = "Coupon Discount(" + percentageDiscountValue + "%)";
                                        } else {
                                            percentageDiscountValue = "Coupon Discount(" + percentageDiscountValue + "%):";
                                        }

                                        tvDiscountType.setText(percentageDiscountValue);
                                    }
                                }
                                tvCouponCode.setText("$" + coupon);
                                // The discount is rounded to two places and shown with grouping,
                                // as in "-$1,234.50"; submitOrder later strips the "-$".
                                tvDiscount.setText("-" + "$" + new DecimalFormat("#,###.00").format(Utils.roundOffTwoDecimalPlaces(Float.parseFloat(jsonObject.optString("discount")))));
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            } else if (jsonObject.has("taxes")) {
                                JSONObject taxJsonObject = jsonObject.optJSONObject("taxes");
                                JSONObject feeJsonObject = jsonObject.optJSONObject("fees");
                                // The same four taxes and the delivery tax are stored on every
                                // address; optDouble gives NaN for a missing key, stored as "NaN",
                                // which setDataOnUi treats as not positive and hides.
                                for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
                                    if (taxJsonObject != null) {
                                        orderDelivery.getAddressArrayList().get(k).setCountyTax(String.valueOf(taxJsonObject.optDouble("county_tax")));
                                        orderDelivery.getAddressArrayList().get(k).setCityTax(String.valueOf(taxJsonObject.optDouble("city_tax")));
                                        orderDelivery.getAddressArrayList().get(k).setStateTax(String.valueOf(taxJsonObject.optDouble("state_tax")));
                                        orderDelivery.getAddressArrayList().get(k).setSalesTax(String.valueOf(taxJsonObject.optDouble("sales_tax")));
                                        orderDelivery.getAddressArrayList().get(k).setAddressDeliveryTax(String.valueOf(taxJsonObject.optDouble("delivery_tax")));
                                    }
                                }
                                // Server fees replace the order's other fees only when the reply
                                // carries them.
                                if (feeJsonObject != null) {
                                    orderDelivery.setOtherFee(feeJsonObject);
                                }

                                setDataOnUi(false);
                                // The invoice was just redrawn without a discount, so the coupon
                                // is applied afresh rather than compared with itself.
                                if (couponObj != null) {
                                    getDiscountedValueAfterChooseen(couponObj, null);
                                }
                                pDialog.dismiss();

                            } else if (order != null) {
                                // The parsed order shadows the field; the field still carries the
                                // row id from submitOrder's insert, and that row is updated with
                                // the server copy.
                                final OrderDelivery orderDelivery = Parsing.getOrderDeliveryFromServer(message, getActivity());

                                orderDeliveryDao.updateServerId(this.orderDelivery.getId(), orderDelivery);
                                AddressAdapter.isFuelUpdateDialogShow = false;
                                // Constants.MESSAGE is the last text delivered by the broadcast
                                // receiver, shared through a static field.
                                successDialog = new SuccessDialog(getActivity(), Constants.MESSAGE, iSuccessDialog, false);
                                successDialog.show();
                            } else {
                                // An error reply without a message only closes the progress
                                // dialog.
                                String errorMsg = jsonObject.optString("message");
                                if (errorMsg.length() > 0) {
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                                pDialog.dismiss();
                            }
                        }
                    } else {
                        setDataOnUi(true);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            pDialog.dismiss();
        }

    }

    /**
     * Posts a chosen coupon to the promo endpoint with the amount it applies to. The current total
     * is read back from tvTotal, with an earlier coupon's discount added back when coupon_status
     * is given; fuel coupons then count only tanks of the first address whose fuel type id is in
     * the coupon's list, while cylinder coupons use the whole total. The reply returns to
     * onReceived as a discount reply.
     */
    public void getDiscountedValueAfterChooseen(Coupon couponObj, String coupon_status) {
        String total_val = "";

        // All three branches pull the number out of the shown total. The pattern drops runs of
        // characters other than digits and dots and any dot not followed by a digit, so "1,234.50
        // gal." becomes "1234.50"; a plain "$99.00" without a comma only loses its "$".
        if (tvTotal.getText().toString().trim().contains("ltr")) {
            if (tvTotal.getText().toString().trim().contains(",") || tvTotal.getText().toString().trim().contains("ltr")) {
                total_val = tvTotal.getText().toString().replaceAll("[^\\d.]+|\\.(?!\\d)", "");
            } else {
                total_val = tvTotal.getText().toString();
            }
            if (total_val.contains("$")) {
                total_val = total_val.replace("$", "");
            }
        } else if (tvTotal.getText().toString().trim().contains("gal")) {
            if (tvTotal.getText().toString().trim().contains(",") || tvTotal.getText().toString().trim().contains("gal")) {
                total_val = tvTotal.getText().toString().replaceAll("[^\\d.]+|\\.(?!\\d)", "");
            } else {
                total_val = tvTotal.getText().toString();
            }
            if (total_val.contains("$")) {
                total_val = total_val.replace("$", "");
            }
        } else {
            if (tvTotal.getText().toString().trim().contains(",") || tvTotal.getText().toString().trim().contains("gal")) {
                total_val = tvTotal.getText().toString().replaceAll("[^\\d.]+|\\.(?!\\d)", "");
            } else {
                total_val = tvTotal.getText().toString();
            }
            if (total_val.contains("$")) {
                total_val = total_val.replace("$", "");
            }
        }
        // calculate total amount

        float amount = 0, fuelCost = 0;
        // With coupon_status set and a coupon already applied, choosing the same code again does
        // nothing.
        if (this.couponObj != null && coupon_status != null) {
            if (this.couponObj.getCouponCode().equalsIgnoreCase(couponObj.getCouponCode())) {
                return;
            }

            // The old discount is added back: its fixed value for an "amount" coupon, otherwise
            // the number in the discount text. A total of 90.00 after a 10.00 amount coupon is
            // restored to 100.0 before the new coupon is priced.
            float previousDiscountValue = this.couponObj.getType().equalsIgnoreCase("amount") ? Float.parseFloat(this.couponObj.getDiscount()) : Float.parseFloat(tvDiscount.getText().toString().replaceAll("[^\\d.]", ""));
            float restoredTotal = Float.parseFloat(total_val) + previousDiscountValue;
            total_val = "" + restoredTotal;
        }
        this.couponObj = couponObj;
        float tankGallons = 0;
        // Fuel type ids are a comma list, and each entry must parse as an integer.
        String[] fuelIds = couponObj.getFuelTypeIds().split(",");
        // For a fuel coupon each matching tank adds its quantity to tankGallons and its total to
        // fuelCost; an empty id list matches nothing.
        if (this.couponObj.getReferenceType().equalsIgnoreCase("Fuel")) {
            for (int i = 0; i < orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size(); i++) {
                FuelTank fuelTank = orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(i);
                if (fuelTank != null && this.couponObj.getFuelTypeIds().length() > 0) {
                    for (String id : fuelIds) {
                        if (fuelTank.getFuelTypeId() == Integer.parseInt(id)) {
                            tankGallons += Float.parseFloat(fuelTank.getQuantity().length() > 0 ? fuelTank.getQuantity() : "0");
                            fuelCost += fuelTank.getTotal();
                        }
                    }
                }

            }
        } else if (couponObj.getReferenceType().equalsIgnoreCase("Cylinder")) {
            // For a cylinder coupon fuelCost is the total less fees and taxes, so the amount sent
            // equals the total; any other reference type leaves fuelCost at 0 and sends only the
            // fees and taxes.
            fuelCost = Float.parseFloat(total_val) - totalFeeTaxValue;
        }

        /*tank gallons value*/
        if (tankGallons > 0) {
            // The shared gallons count is narrowed to the coupon's fuel types when any matched,
            // and keeps that value afterwards.
            gallons = tankGallons;
        }

        Log.i("total_gaollons====>", "" + gallons);
        // The amount is the eligible fuel cost plus totalFeeTaxValue, so eligible fuel of 200 with
        // fees and taxes of 15 sends 215.
        amount = fuelCost + totalFeeTaxValue;
        Log.i("total====>", "" + amount);
        String URL = "https://app.fuel-orders.example/api/v2/order_deliveries/apply_promo";
        ServerRequest serverRequest = new ServerRequest(getActivity(), URL, ServerType.ServerRequestType.POST, CreateRequest.getRequestForCoupon(getActivity(), "" + amount, couponObj.getCouponCode(), couponObj.getId(), gallons), iServerRequest, true, true);
        Log.d("Gallons======++++++++>", String.valueOf(serverRequest));
        serverRequest.execute();
    }

    /**
     * Receiver registered in onCreateView; it keeps the broadcast text for the success dialog.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.example.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is saved into the shared Constants.MESSAGE whether or not a dialog is
            // open, so a later order reply shows it too.
            Constants.MESSAGE = intent.getStringExtra("dataToPass");

            // The success dialog opens here only while the progress dialog held in dialog is
            // showing, and that progress dialog is closed first.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AddressAdapter.isFuelUpdateDialogShow = false;
                successDialog = new SuccessDialog(getActivity(), Constants.MESSAGE, iSuccessDialog, false);
                successDialog.show();
            }
        }
    }
}
