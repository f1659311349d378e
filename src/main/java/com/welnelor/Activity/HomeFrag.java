/*
 * Runs the app's home screen: it picks a layout from the stored theme, routes tile clicks to
 * screens or login prompts, and reacts to server replies. onCreateView reads shared preferences
 * and the stored customer, builds the views, registers a broadcast receiver and, when online,
 * starts a company-settings request and, for a logged-in customer, a division-settings request
 * with this fragment as the callback. Replies come back through onReceived, settingsReceived,
 * onAddressReceived and onTodayFuel. Each of these can open another fragment or a dialog. The
 * static instance and the receiver live from onCreateView to onDestroyView, which clears the
 * instance and unregisters the receiver.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetDivisionCompanySettings;
import com.welnelor.server.GetOrderFuel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the callback interfaces lets the fragment pass itself straight to the request
 * helpers and to TodaysOrderDialog, so every reply comes back into the methods below.
 */
public class HomeFrag extends Fragment implements View.OnClickListener, IServerRequest,OnCompanySettingsReceived,TodaysOrderDialog.ITodayOrderDialog,IAddressApiRequest {

    /**
     * Must be the same object in onCreateView and onDestroyView so that the unregister call
     * matches the registration.
     */
    private BroadcastReceiver receiver;
    private ImageView iv_login_logout;
    private LinearLayout llOrderFuel, llServiceRequest, llContactUs, llPreviousOrder, llMyCoupons, llVisitUs;
    private RelativeLayout llMiddleLogo;
    private TextView tvLogin, tvTitle;
    private InternetConnection iConnect;
    /**
     * Starts false and is only turned true by getFuelTypeList; the coupons tile opens CouponFrag
     * only while it is false.
     */
    private boolean isCustomerVerified = false;
    private TextView mBtnSeeFuel;
    /**
     * Shown while a customer offer is pending; the today's-fuel tile ignores clicks until this is
     * GONE.
     */
    private ProgressBar pbCustOffer;
    /**
     * Offer title from the "cust_offer_title_" preference; the receiver rereads it when the offer
     * arrives.
     */
    private String title;
    private LinearLayout llTodayFuelPrice;
    /**
     * Set to this in onCreateView and handed to the company-settings and order-fuel requests.
     */
    IServerRequest iServerRequest;
    /**
     * Shared progress dialog passed to the division-settings and address requests; the
     * announcement dialog's lambdas reach it as this.dialog because a local of the same name
     * shadows it there.
     */
    private ProgressDialog dialog;
    SharedPrefDelivery sharedPrefDelivery;
    SharedPrefQuotation sharedPrefQuotation;
    private TextView tvText;
    /**
     * Announcement text read in onCreateView; a non-empty value lets the logo click show the
     * announcement dialog.
     */
    public String announceMsg;
    String theme;
    private SharedPreferences.Editor sEdit;
    /**
     * Default preferences of HomeActivity, set in onCreateView before any other method reads them.
     */
    private SharedPreferences sPref;
    String currentVersion;
    /**
     * Used to build the store link in the update dialog.
     */
    public String PACKAGE_NAME;


    /**
     * Starts from the constant and is replaced by the company's website_url when a company reply
     * carries one, so the visit-us tile follows the server.
     */
    String visitUs = Constants.VISIT_US;


    /**
     * Runs on every return to this screen: it registers the fragment with the activity again and
     * resets CURRENT_FRAGMENT to 0, which the service-request tile changes to 4.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        HomeActivity.getInstance().setLogoBackground(this);
        Constants.CURRENT_FRAGMENT = 0;
    }

    static HomeFrag instance;

    /**
     * Returns null before the first onCreateView and again after onDestroyView.
     */
    public static HomeFrag getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        // Only "second", compared without case (so "SECOND" also matches), selects the theme-2
        // layout; "first", empty, the text "null" or any other value all inflate home_main.
        theme = sPref.getString("theme", "");
        if (theme.equalsIgnoreCase("null") || theme == null || TextUtils.isEmpty(theme)) {
            view = inflater.inflate(R.layout.home_main, container, false);
        } else if (!theme.equalsIgnoreCase("null") && (theme != null && !TextUtils.isEmpty(theme) && theme.equalsIgnoreCase("first"))) {
            view = inflater.inflate(R.layout.home_main, container, false);
        } else if (!theme.equalsIgnoreCase("null") && (theme != null && !TextUtils.isEmpty(theme) && theme.equalsIgnoreCase("second"))) {
            view = inflater.inflate(R.layout.home_main_theme_2, container, false);
        } else {
            view = inflater.inflate(R.layout.home_main, container, false);
        }
        PACKAGE_NAME = getActivity().getPackageName();
        Log.e("xyzwe", "==>package==>" + PACKAGE_NAME + "==>appid" + "com.welnelor.pacificenergygroup");

        // These are set before initView and before any request starts, so the callbacks and
        // getInstance see a ready fragment.
        iServerRequest = this;
        customer = new CustomerDao(getActivity()).getCustomer();
        instance = this;
        if (getArguments() != null)
            getArguments().getBoolean("isFirst");
        // The stored offer title labels the today's-fuel tile from the start.
        title = sPref.getString("cust_offer_title_", "");
        // Must run before the tile text and spinner are touched below, and it also creates
        // iConnect, which the online checks need.
        initView(view);
        // A true value means an offer is still pending from an earlier settings fetch. The spinner
        // is shown only when online, since offline nothing will clear it.
        boolean custOff = sPref.getBoolean("cust_off", false);
        if (!TextUtils.isEmpty(title)) {
            mBtnSeeFuel.setText(title);
        } else {
            mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
        }

        if (custOff) {
            if (iConnect.isConnectingToInternet()) {
                pbCustOffer.setVisibility(View.VISIBLE);
            } else {
                pbCustOffer.setVisibility(View.GONE);
                HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
            }
        }
        // Registered on the activity, so onDestroyView has to unregister it on the same activity.
        receiver = new MyBroadcastCustOfferFromCompanySettingReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastCustOfferFromCompanySettingReceiver.ACTION));
        dialog = new ProgressDialog(getActivity());
        sharedPrefDelivery = new SharedPrefDelivery(HomeActivity.getInstance());
        sharedPrefQuotation = new SharedPrefQuotation(HomeActivity.getInstance());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // Online, company settings are always requested and division settings only for a stored
        // customer. Offline, the alert is shown only if Utils reports none already open, and both
        // spinners are hidden so they don't spin forever.
        if (iConnect.isConnectingToInternet()) {
            new GetCompanySettings(getActivity(), false, iServerRequest, null, false).getCompanySettings();
            if (customer != null) {
                new GetDivisionCompanySettings(getActivity(), this, dialog).getDivisionCompanySettings();
            }
        } else {
            if (!Utils.IS_INTERNET_DIALOG_OPEN) {
                pbCustOffer.setVisibility(View.GONE);
                HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                Utils.showAlertDialogForInternetHome(getContext());
            }
        }
        // Read after the requests start. The logo click uses it later.
        announceMsg = sPref.getString("order_announcement_message", "");
        return view;
    }

    /**
     * setUser writes to the login icon and label, so it runs only after onCreateView has found
     * those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUser();
    }

    /**
     * Finds the views and sets the fixed tile visibility: service request and contact us are
     * shown, order fuel only with the second theme, and visit us is hidden.
     */
    private void initView(View view) {
        llOrderFuel = view.findViewById(R.id.ll_order_fuel);
        llServiceRequest = view.findViewById(R.id.ll_service_request);
        llContactUs = view.findViewById(R.id.ll_contact_us);
        llPreviousOrder = view.findViewById(R.id.ll_previous_order);
        llMyCoupons = view.findViewById(R.id.ll_my_coupons);
        llVisitUs = view.findViewById(R.id.ll_visit_us);
        // Kept local because only its click listener is needed after this.
        LinearLayout llLoginLogout = view.findViewById(R.id.ll_login_logout);
        llMiddleLogo = view.findViewById(R.id.ll_middle_logo);
        iv_login_logout = view.findViewById(R.id.iv_login_logout);
        llTodayFuelPrice = view.findViewById(R.id.ll_TodayFuelPrice);
        tvText = view.findViewById(R.id.tv_Text);
        llServiceRequest.setVisibility(View.VISIBLE);
        if (theme.equalsIgnoreCase("second")) {
            llOrderFuel.setVisibility(View.VISIBLE);
        } else {
            llOrderFuel.setVisibility(View.GONE);
        }
        llContactUs.setVisibility(View.VISIBLE);
        llVisitUs.setVisibility(View.GONE);

        // Created here rather than in onCreateView, which checks connectivity only after initView
        // returns.
        iConnect = new InternetConnection(getActivity());
        // When the string resource equals this fixed package id, the service tile shows the
        // schedule-service text. onClick uses the same test to open a web page instead of
        // ServiceRequestFrag.
        if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.myexpressoil_package))) {
            tvText.setText(getString(R.string.schedule_service));
        }
        tvTitle = view.findViewById(R.id.tv_title);
        tvLogin = view.findViewById(R.id.tv_login);
        mBtnSeeFuel = view.findViewById(R.id.tvTodayFuelPrice);
        pbCustOffer = view.findViewById(R.id.pb_cust_offer);
        Utils.isConnected(getContext());
        // Covers only a non-empty title; onCreateView sets the fallback text for the empty case
        // right after.
        setTitle();

        // Every tile sends its clicks to onClick, which switches on the view id.
        llOrderFuel.setOnClickListener(this);
        llContactUs.setOnClickListener(this);
        llServiceRequest.setOnClickListener(this);
        llPreviousOrder.setOnClickListener(this);
        llVisitUs.setOnClickListener(this);
        llMyCoupons.setOnClickListener(this);
        llLoginLogout.setOnClickListener(this);
        llMiddleLogo.setOnClickListener(this);
        llTodayFuelPrice.setOnClickListener(this);
    }

    /**
     * Clearing instance first means getInstance callers see null once the view is gone.
     * Unregistering here pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Last stored customer. onCreateView, onClick and setUser reload it, so it reflects logins or
     * logouts made since.
     */
    private Customer customer;

    private void setTitle() {
        if (!TextUtils.isEmpty(title)) {
            mBtnSeeFuel.setText(title);
        }
    }

    /**
     * Inner, non-static class so it can reach the fragment's preferences, title and views. A
     * sender must broadcast this exact ACTION string for it to fire.
     */
    public class MyBroadcastCustOfferFromCompanySettingReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_CUSTOFFER";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying a "cust_offer" extra count. The pending flag is cleared with a
            // blocking commit, so a later onCreateView won't show the spinner again, and the title
            // is reread from preferences.
            if (intent.getStringExtra("cust_offer") != null) {
                sEdit.putBoolean("cust_off", false);
                sEdit.commit();
                title = sPref.getString("cust_offer_title_", "");
                pbCustOffer.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(title)) {
                    mBtnSeeFuel.setText(title);
                } else {
                    mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The customer is reloaded on each click so that a login or logout done in a dialog since the
     * last click is seen. Tiles that open a screen set fragment; the others open a dialog, browser
     * or request and leave it null.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        int clickId = view.getId();

        Customer customer = new CustomerDao(getActivity()).getCustomer();
        this.customer = customer;
        switch (clickId) {
            // With a customer this asks to confirm logout. Without one it opens the login dialog
            // and refreshes the label at once, before the dialog finishes.
            case R.id.ll_login_logout:
                if (customer != null) {
                    showAlert();
                } else {
                    new LoginDialog(getActivity());
                    setUser();
                }
                break;

            case R.id.ll_order_fuel:
                if (customer != null) {
                    fragment = new DeliveryFrag();
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_service_request:
                if (customer !=  null) {
                // Same package check as in initView: for that app the tile opens a web page in the
                // browser instead of a screen.
                if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(getString(R.string.myexpressoil_package))) {
                    Uri serviceRequestPage = Uri.parse("http://www.heatingco.example/heating-service-request");
                    startActivity(new Intent(Intent.ACTION_VIEW, serviceRequestPage));
                } else {
                    // Marks the service-request screen before navigation; onResume resets it to 0
                    // when home returns.
                    Constants.CURRENT_FRAGMENT = 4;
                    fragment = new ServiceRequestFrag();
                }
            } else {
                new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_contact_us:
                if (customer != null) {
                    // Asks the activity to hide what checkVisibility controls before opening the
                    // contact screen.
                    HomeActivity.getInstance().checkVisibility(false);
                    fragment = new ContactUsFrag();
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_previous_order:
                if (customer != null) {
                    HomeActivity.getInstance().checkVisibility(false);
                    fragment = new PreviousDeliveryFrag(true);
                } else {
                    new LoginDialog(getActivity());
                }
                break;

            case R.id.ll_my_coupons:
                if (customer != null) {
                    // With a customer, coupons open only while isCustomerVerified is false;
                    // otherwise the login dialog opens.
                    if (!isCustomerVerified) {
                        fragment = new CouponFrag();
                    } else {
                        new LoginDialog(getActivity());
                    }
                } else {
                    new LoginDialog(getActivity());
                }
                break;

            // Needs no login and uses visitUs as updated by the latest company reply.
            case R.id.ll_visit_us:
                Log.i("link===>", visitUs);
                Uri visit = Uri.parse(visitUs);
                startActivity(new Intent(Intent.ACTION_VIEW, visit));
                break;

            case R.id.ll_middle_logo:
                if (customer != null) {
                    // The announcement shows only when the message is non-empty and its don't-show
                    // flag is unset. Otherwise addresses are fetched and onAddressReceived picks
                    // the next screen.
                    if (!TextUtils.isEmpty(announceMsg) && announceMsg!=null && !sPref.getBoolean(getString(R.string.is_announc_dialog), false)){
                        showAlertDialogAnnouncementFrag();
                    } else {
                        new GetAllAddresses(getContext(),this,dialog,true).GetAllAddressesApi();
                    }
                } else {
                    new LoginDialog(getActivity());
                }
                break;

            // Needs a connection. While the offer spinner is visible the click is ignored. The
            // order-fuel reply with "fuel_types" then opens TodaysOrderDialog in onReceived.
            case R.id.ll_TodayFuelPrice:
                if (iConnect.isConnectingToInternet()) {
                    if (pbCustOffer.getVisibility() == View.GONE) {
                        if (customer != null) {
                            HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                            new GetOrderFuel(getContext(), iServerRequest, true, false, null).getOrderFuelApi();
                        }else {
                            Toast.makeText(getContext(), "Please login first", Toast.LENGTH_SHORT).show();
                            new LoginDialog(getActivity());
                        }
                    }
                } else {
                    Utils.showAlertDialogForInternetHome(getContext());
                }
        }

        // The logo background is set for the new fragment before the switch, and only when a tile
        // chose a fragment.
        if (fragment != null) {
            HomeActivity.getInstance().setLogoBackground(fragment);
            Utils.navigateFrag(getActivity(), fragment);
        }
    }

    /**
     * Resets the flag and sets it at the first fuel type whose customer-verified value is
     * "Enabled", ignoring case. An empty list leaves it false.
     */
    private void getFuelTypeList() {
        ArrayList<FuelTypes> fuelTypes = new FuelTypeDao(getActivity()).getFuelTypes();
        isCustomerVerified = false;
        for (FuelTypes fuelType : fuelTypes) {
            if (fuelType.getCustomerVerified().equalsIgnoreCase("Enabled")) {
                isCustomerVerified = true;
                break;
            }
        }
    }

    /**
     * Shared by onActivityCreated, the login click and logout. With a customer the label reads log
     * out and the ic_login drawable is shown. The image resource is cleared so only the background
     * drawable is visible.
     */
    public void setUser() {
        customer = new CustomerDao(getActivity()).getCustomer();
        iv_login_logout.setImageResource(0);
        tvLogin.setText(customer != null ? getResources().getString(R.string.log_out) : getResources().getString(R.string.login));
        iv_login_logout.setBackground(customer != null ? getResources().getDrawable(R.drawable.ic_login) : getResources().getDrawable(R.drawable.ic_logout));
    }

    /**
     * No does nothing. Yes shows a wait dialog and, after a 2000 ms delay, signs out, wipes stored
     * data, refreshes the login views here and in the activity, and shows a toast.
     */
    private void showAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(getString(R.string.btn_yes), (dialogInterface, i) -> {
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage(getString(R.string.please_wait));
                    dialog.show();
                    // Handler() binds to the looper of the thread posting it, here the main thread
                    // of the click, so the delayed body can touch views.
                    new Handler().postDelayed(() -> {
                        Utils.signOut(getActivity());
                        setUser();
                        SharedPreferences.Editor editor = sPref.edit();
                        // Clears every key in the default preferences, including theme, offer
                        // title, the pending-offer flag and the announcement don't-show flag, so
                        // all of them fall back to defaults.
                        editor.clear();
                        editor.apply();
                        sharedPrefDelivery.clearSharePrefDelivery();
                        if (HomeActivity.getInstance() != null) {
                            HomeActivity.getInstance().setUser();
                        }
                        Utils.showToast(getActivity(), getString(R.string.msg_successfully_logged_out));
                        dialog.dismiss();
                    }, 2000);
                })
                .setNegativeButton(getString(R.string.btn_no), (dialogInterface, i) -> {

                })
                .show();
    }

    /**
     * Tells replies apart by shape. The unprocessable-entity string opens the same-login logout
     * dialog, a "company" object holds settings, "fuel_types" holds today's fuel, and anything
     * else only sets the title text. A parse failure is printed and ignored.
     */
    @Override
    public void onReceived(String response) {
        // A reply that arrives after this fragment left its activity has no screen to update.
        if (getActivity() == null) {
            return;
        }
        try {
            if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("company")) {
                    if (jsonObject.getJSONObject("company").has("website_url")) {
                        visitUs = jsonObject.getJSONObject("company").optString("website_url");
                    }
                    // optBoolean gives false when the key is absent. A missing "company_setting"
                    // object, however, makes getJSONObject throw. The catch below then skips the
                    // label, version check and tank-spotter flag, while visitUs keeps any value
                    // already set.
                    boolean isTankSpotter = jsonObject.getJSONObject("company").optBoolean("tankspotter");
                    String visitUsLabel = jsonObject.getJSONObject("company").getJSONObject("company_setting")
                            .optString("visit_us_label", "");
                    HomeActivity.setLink(visitUsLabel);
                    getCurrentVersion(jsonObject.getJSONObject("company").optString("android_propane_version"));
                    sEdit.putBoolean("isTankSpotter", isTankSpotter);
                    sEdit.commit();
                } else if (jsonObject.has("fuel_types")) {
                    HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                    new TodaysOrderDialog(getActivity(), this);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    } else {
                        tvTitle.setText(R.string.see_today_fuel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the installed versionName and compares it only with a non-empty server value other
     * than "null". A result of -1 means the install is older, and the blocking update dialog then
     * opens unless the activity is finishing.
     */
    private void getCurrentVersion(String currentVer) {
        final PackageManager pm = getActivity().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);

            Log.e("force", "=pInfo=>" + pInfo);

            currentVersion = pInfo.versionName;
            Log.e("force", "=currentVersion=>" + currentVersion);

            // Ask for an update when the server reports a newer version than the installed one
            if (currentVer != null && !currentVer.equalsIgnoreCase("null") && currentVer.length() > 0) {
                if (compareVersionNames(currentVersion, currentVer) == -1) {
                    if (!getActivity().isFinishing()) {
                        showUpdateDialog();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("force", "=force crash1=>" + e.getMessage());
        }
    }

    /**
     * Compares dot-separated parts as integers, left to right, and the first difference decides.
     * For "1.10" against "1.9", 1 equals 1, then 10 > 9, giving 1, where a text comparison would
     * say older. A part that isn't a plain integer makes parseInt throw NumberFormatException.
     */
    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;
        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");
        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);
        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.parseInt(oldNumbers[i]);
            int newVersionPart = Integer.parseInt(newNumbers[i]);
            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }
        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            // With an equal prefix, the longer name counts as newer unless its extra segments are
            // all zero: "1.2" against "1.2.1" gives -1, and against "1.2.0" gives 0.
            String[] longer = oldNumbers.length > newNumbers.length ? oldNumbers : newNumbers;
            // Only the extra parts of the longer name are checked, and the first non-zero one
            // settles the result.
            for (int i = maxIndex; i < longer.length && res == 0; i++) {
                if (Integer.parseInt(longer[i]) != 0) {
                    res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
                }
            }
        }
        return res;
    }

    /**
     * Can't be cancelled. Its one button opens the store listing for PACKAGE_NAME through a market
     * URI and then dismisses the dialog.
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tvHeading = dialog.findViewById(R.id.text_dialog_heading);
        TextView tvMessage = dialog.findViewById(R.id.text_dialog_message);
        tvHeading.setText(getString(R.string.update_title));
        tvMessage.setText(getString(R.string.update_app));
        Button btnUpdate = dialog.findViewById(R.id.btn_dialog);
        btnUpdate.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onTodayFuel(int fuel) {
        DeliveryFrag deliveryFrag = new DeliveryFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("fuelId", fuel);
        deliveryFrag.setArguments(bundle);
        Utils.navigateFrag(getActivity(), deliveryFrag);
    }

    @Override
    public void settingsReceived(String response) {
        if (response != null) {
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).visibilityOfMakePaymentOption();
            }
        }
    }

    @Override
    public void onAddressReceived(String response) {
        DeliveryFrag frag = null;
        try {
            if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() == 0) {
                    CustomerProfileFrag fragment = new CustomerProfileFrag(true, false);
                    Utils.navigateFrag(getActivity(), fragment);
                } else {
                    frag = new DeliveryFrag();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (frag != null) {
            Utils.navigateFrag(getActivity(), frag);
        }

    }
    /**
     * Reuses the previous-order dialog layout; the heading first gets the alert string, which the
     * announcement text then replaces. Both buttons close the dialog and go on to the address
     * fetch. Don't show also sets the flag, so later logo clicks skip the announcement.
     */
    private void showAlertDialogAnnouncementFrag() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dailog_previous_order);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayoutCompat mLlAnnouncement = dialog.findViewById(R.id.ll_announcement);
        TextView tvDialogHeading = dialog.findViewById(R.id.text_previous_dialog_heading);
        tvDialogHeading.setText(getString(R.string.previous_order_alert_message));
        TextView mBtnDontShow = dialog.findViewById(R.id.txt_dont_show);
        TextView mBtnNext = dialog.findViewById(R.id.txt_previous_dialog_ok);
        mLlAnnouncement.setVisibility(View.VISIBLE);
        tvDialogHeading.setText(announceMsg);
        mBtnDontShow.setOnClickListener(view -> {
            dialog.dismiss();
            sPref.edit().putBoolean(getString(R.string.is_announc_dialog),true).apply();
            new GetAllAddresses(getContext(),this,this.dialog,true).GetAllAddressesApi();
        });
        mBtnNext.setOnClickListener(view -> {
            dialog.dismiss();
            new GetAllAddresses(getContext(),this,this.dialog,true).GetAllAddressesApi();
        });
        dialog.show();
    }


    /**
     * Recreating the activity rebuilds this fragment, so onCreateView reads the theme preference
     * again and inflates the matching layout.
     */
    public void changeTheme() {
        getActivity().recreate();
    }
}
