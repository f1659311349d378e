/*
 * Full-screen sign-up form that registers a new customer, signs up an existing customer by the
 * email entered, or updates a stored customer's delivery address, sending a JSON body through
 * ServerRequest. Opening the dialog starts three data requests. The replies that reach onReceived
 * are told apart by their content and fill the location lists, the served zip codes with their
 * divisions, the address types and the tank data; setData and setAddressDetail then build the tank
 * rows. A zip watcher links the typed code to a division, narrows the tank size and fuel type
 * lists to that division and rebuilds the rows through inflateLayout. The Sign Up button runs
 * validation, then signUp picks the request from customerType and builds the body from the form
 * and the rows, and the message in the reply decides whether Verification or the login dialog
 * follows.
 */
package com.welnelor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Model.CountyStateData;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.NumberTanks;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.UpdateDropDownSettings;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.ICountyAddressServerRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.orderpropane.databinding.ActivitySignUpBinding;
import com.welnelor.server.GetAddressVehicalData;
import com.welnelor.server.GetCompanyDetail;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.ServerRequest;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpDialog extends Dialog implements IServerRequest, View.OnClickListener, ICountyAddressServerRequest,
        CylinderAdapter.GetQuantity, IAddressApiRequest, OnCompanySettingsReceived {
    /**
     * Static, so one value is shared by every instance. While it is true, the zip watcher skips
     * the division, tank size and fuel type lookup for a complete code.
     */
    public static boolean isExitZip;
    /**
     * Compared with package-name string resources to pick the header logo; a match swaps the logo
     * image, and otherwise the layout's own image stays.
     */
    private static final String packageName = "com.example.fueldelivery";
    /**
     * Key passed to AddressDao.getAddressFromId in setData. The stored address found under it
     * pre-fills the street, zip, county, state, address type and tank rows.
     */
    private final int addressId = 0;
    private final Context context;
    /**
     * Points at this dialog, so every ServerRequest started from signUp hands its reply back to
     * onReceived.
     */
    private final IServerRequest IserverRequest;
    /**
     * Caller-supplied JSON that may be null. When it carries a "customer" object, setData stores
     * its access token, fills the contact fields and clears customerType, which sends the form to
     * the address-update request instead of a sign-up.
     */
    private final JSONObject jobj;
    /**
     * Tanks of the stored address, refilled in setData. setJsonFuelAttribureObject edits the entry
     * at the same index as a tank row, so stored tanks and rows are matched by position.
     */
    private final ArrayList<FuelTank> fuelInfoDelivery = new ArrayList<>();
    /**
     * Parallel to fuelTypesId: a spinner position picks the name here and the id at the same
     * index. Once filled by addValueInFuelType, index 0 holds the placeholder, whose id is "0".
     */
    private final ArrayList<String> fuelTypes = new ArrayList<>();
    private final ArrayList<String> fuelTypesId = new ArrayList<>();
    /**
     * Target of the cylinder list callbacks; both callbacks leave it untouched while it is empty.
     */
    private final ArrayList<TankCylinder> finalTempTankCylinderDelivery = new ArrayList<>();
    /**
     * Options for every tank size spinner, with the placeholder first once sortTankSize has run.
     * The zip watcher refills it for the zip's division, and it is emptied when the zip or the
     * city field becomes empty.
     */
    private final ArrayList<String> tankSizes = new ArrayList<>();
    /**
     * County, state and city drop-down contents, all derived from countyStateDataArrayList; the
     * state and county listeners and checkCity rebuild them in place.
     */
    private final ArrayList<String> countyList = new ArrayList<>();
    private final ArrayList<String> stateList = new ArrayList<>();
    private final ArrayList<String> cityList = new ArrayList<>();
    /**
     * Address type names from the address reply; setAddressTypeAdaters sorts them and may add a
     * placeholder.
     */
    private final ArrayList<String> addressTypeList = new ArrayList<>();
    /**
     * Zip part of each "zip,division" delivery location from the company detail reply, for example
     * "12345" from "12345,7". checkZipCode accepts only codes in this list, and the list also
     * feeds the zip suggestions.
     */
    private final ArrayList<String> deliveryZipArrayList = new ArrayList<>();
    /**
     * Full "zip,division" strings. The zip watcher takes the text after the comma as divisionId,
     * so "12345,7" gives 7. Entries without a comma are kept here but never reach the zip list.
     */
    private final ArrayList<String> deliveryZipDivisionIdArrayList = new ArrayList<>();
    /**
     * Fuel types of the current division, loaded from FuelTypeDao by the zip watcher and turned
     * into the two parallel lists by addValueInFuelType.
     */
    private final ArrayList<FuelTypes> fuelTypeList = new ArrayList<>();
    /**
     * Unit setting from preferences. "Liters" hides the county picker, allows 7-character postal
     * codes and uses state/province wording; "Gallons" allows 5 characters and makes county
     * selection required. Any other value gets neither length limit.
     */
    public String gallonLiter;
    /**
     * Text of the alert that checkZipCode shows when a code is not served.
     */
    public String zipCodeMessage;
    /**
     * Maps a zip code to its division id, from the company detail reply. The zip watcher uses that
     * division to filter tank sizes and to load fuel types.
     */
    HashMap<String, Integer> zip_id_map = new HashMap<>();
    private ActivitySignUpBinding signUpBinding;
    /**
     * When true at construction, the new/existing choice is hidden. onReceived later overwrites it
     * with the state of the existing-customer button before passing it to Verification.
     */
    private Boolean isExisting;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * User type names for the type spinner, loaded or seeded by addUserTypeArrayElements.
     */
    private ArrayList<String> userTypeInfoList;
    /**
     * Chooses the request in signUp. "new" (the default) and "existing" follow the radio buttons,
     * and the empty string set by setData selects the address update. validation runs the full
     * form check for any value other than "existing".
     */
    private String customerType = "new";
    /**
     * Id of the customer taken from jobj; it forms the path of the address-update request.
     */
    private int customerId = 0;
    /**
     * Progress dialog shown while the first server requests run. It is dismissed when a "company"
     * reply or an address reply arrives, or on Cancel.
     */
    private ProgressDialog dialog;
    private Address address;
    private ArrayAdapter<String> countyAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<VehicleSize> vehicleSizes = new ArrayList<>();
    /**
     * Set from the company detail. Only the exact string "true" turns on zip suggestions, the zip
     * watcher's lookups and the zip check in validation.
     */
    private String zip_enabled = "";
    private FuelTankDao fuelTankDao;
    /**
     * Storage kind. setData treats "both" as "FuelTank", and "CylinderTank" hides the tank rows
     * and shows the cylinder list instead.
     */
    private String fuelTankCylinder = "";
    private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
    /**
     * NumberTanks record of the row being built. Row spinners are tagged with it, and their
     * listeners write each selection into it so a later rebuild can restore the row. It stays null
     * while numberTanks is empty.
     */
    private NumberTanks numberTank;
    private FuelTypes fuelType;
    private FuelTypeDao fuelTypeDao;
    /**
     * Tanks already on the stored address. isPrevious is 0 while rows are rebuilt, 1 for a tank
     * that got a row and 2 for one left without a row. requestForNewCustomer sends each tank
     * marked 2 that has a stored id with _destroy true.
     */
    private ArrayList<FuelTank> preTempFuel = new ArrayList<>();
    /**
     * Number of tank rows to build: 1 at first, the stored tank count after setAddressDetail, and
     * the count spinner's value after inflateLayout.
     */
    private int noOfTank = 1;
    /**
     * One NumberTanks record per tank-count option, indexed by row; it is built only when a stored
     * address exists.
     */
    private ArrayList<NumberTanks> numberTanks = new ArrayList<>();
    /**
     * Ownership options, read from preferences by addTankOwnedArrayElements.
     */
    private ArrayList<String> ownerShip;
    /**
     * The fuel_tanks_attributes object being assembled, keyed by row index as a string.
     * requestForNewCustomer replaces it with a new object on each call.
     */
    private JSONObject mainObject = new JSONObject();
    /**
     * Company detail from the last company_setting reply; the zip watcher reads its
     * "size,division" tank size entries.
     */
    private Company company = new Company();
    private ArrayAdapter<String> tankSizeAdapter;
    private ArrayAdapter<String> fuelAdapter;
    /**
     * State, county and city rows parsed from the "states" reply; every location list is derived
     * from it.
     */
    private ArrayList<CountyStateData> countyStateDataArrayList = new ArrayList<>();
    /**
     * Division of the last zip matched by the zip watcher. It is sent with the address update and
     * used to look up fuel type ids.
     */
    private int divisionId = 0;
    /**
     * Kept so setData can remove the watcher it added on an earlier run. setData can run more than
     * once, and each run would otherwise stack another watcher.
     */
    private TextWatcher zipWatcher;
    /**
     * Runs when a state is picked: it clears zip and city, then rebuilds the county list from the
     * distinct, non-empty counties of that state. It is attached only when the user touches the
     * state spinner, so selections made in code do not clear fields.
     */
    AdapterView.OnItemSelectedListener stateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            countyList.clear();
            signUpBinding.etSignupZip.getText().clear();
            signUpBinding.spSignupCity.setText("");
            for (CountyStateData countyStateData : countyStateDataArrayList) {
                if (signUpBinding.spSignupState.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getState())
                        && !countyList.contains(countyStateData.getCounty()) && !TextUtils.isEmpty(countyStateData.getCounty())) {
                    countyList.add(countyStateData.getCounty());
                }
            }
            // Liters mode has no county step, so cities are taken straight from the state.
            if (gallonLiter.equalsIgnoreCase("Liters")) {
                signUpBinding.spSignupCity.setText("");
                cityList.clear();
                for (CountyStateData countyStateData : countyStateDataArrayList) {
                    if (signUpBinding.spSignupState.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getState())
                            && !cityList.contains(countyStateData.getCity()) && !TextUtils.isEmpty(countyStateData.getCity())) {
                        cityList.add(countyStateData.getCity());
                    }
                }
                cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, cityList);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                signUpBinding.spSignupCity.setThreshold(1);
                signUpBinding.spSignupCity.setAdapter(cityAdapter);
            }
            // The placeholder is inserted after the loop so it lands at index 0, ahead of the
            // counties.
            countyList.add(0, context.getString(R.string.select_county));
            countyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countyList);
            countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            signUpBinding.spSignupCountry.setAdapter(countyAdapter);
            // Re-attaching makes a county pick filter cities again, since setStateCountyCityItems
            // removes this listener.
            signUpBinding.spSignupCountry.setOnItemSelectedListener(countyListener);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Runs when a county is picked: it clears zip and city and rebuilds the city suggestions from
     * the distinct, non-empty cities whose county matches by name, ignoring case.
     */
    AdapterView.OnItemSelectedListener countyListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            cityList.clear();
            signUpBinding.etSignupZip.getText().clear();
            signUpBinding.spSignupCity.setText("");
            for (CountyStateData countyStateData : countyStateDataArrayList) {
                if (signUpBinding.spSignupCountry.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getCounty())
                        && !cityList.contains(countyStateData.getCity()) && !TextUtils.isEmpty(countyStateData.getCity())) {
                    cityList.add(countyStateData.getCity());
                }
            }
            cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Threshold 1 makes the city field suggest matches after the first typed character.
            signUpBinding.spSignupCity.setThreshold(1);
            signUpBinding.spSignupCity.setAdapter(cityAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * show() must come last, because the first show runs onCreate, which reads context and
     * isExisting through initialiseVariables.
     */
    public SignUpDialog(Context context, Boolean isExisting, JSONObject jobj) {
        super(context);
        this.context = context;
        this.IserverRequest = this;
        this.isExisting = isExisting;
        this.jobj = jobj;
        show();
    }

    /**
     * requestWindowFeature must precede setContentView, as Android requires. setCancelable(false)
     * keeps back and outside taps from closing the form, so only Cancel or a reply closes it. Both
     * initialiseVariables and radiobtngrp need the binding inflated here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        signUpBinding = ActivitySignUpBinding.inflate(getLayoutInflater());
        setContentView(signUpBinding.getRoot());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        initialiseVariables();
        radiobtngrp();

        // Both checks set the same logo; initialiseVariables makes a similar check for another
        // package name.
        if (packageName.equalsIgnoreCase(getContext().getString(R.string.goodrichgas_package))) {
            signUpBinding.ivLogo.setImageDrawable(getContext().getDrawable(R.drawable.drawer_header_logo));
        }
        if (packageName.equalsIgnoreCase(getContext().getString(R.string.freedomoilfield_package))) {
            signUpBinding.ivLogo.setImageDrawable(getContext().getDrawable(R.drawable.drawer_header_logo));
        }
    }

    /**
     * Each switch first clears the form, so values typed for one customer kind never go out with
     * the other; customerType follows the checked button.
     */
    private void radiobtngrp() {
        signUpBinding.radiogrp.setOnCheckedChangeListener((group, checkedId) -> {
            clearView();
            if (checkedId == R.id.existing_cust) {
                signUpBinding.layoutExistingCust.setVisibility(View.VISIBLE);
                signUpBinding.layoutNewCust.setVisibility(View.GONE);
                customerType = "existing";
            } else if (checkedId == R.id.new_cust) {
                signUpBinding.layoutNewCust.setVisibility(View.VISIBLE);
                signUpBinding.layoutExistingCust.setVisibility(View.GONE);
                customerType = "new";
            }
        });
    }

    /**
     * Resets the contact and delivery fields but not the state, county and city drop-downs. Once
     * setData has attached the zip watcher, emptying the zip fires it, which empties tank sizes
     * and fuel types and rebuilds the tank rows. Resetting the count and user type spinners can
     * fire their listeners too.
     */
    private void clearView() {
        signUpBinding.etEmail.setText("");
        signUpBinding.csEtName.setText("");
        signUpBinding.csEtEmail.setText("");
        signUpBinding.csEtPassword.setText("");
        signUpBinding.csEtConfirmpassword.setText("");
        signUpBinding.csEtSignupZip.setText("");
        signUpBinding.etSignupZip.setText("");
        signUpBinding.spSignupNoOfTanks.setSelection(0);
        signUpBinding.cbSameAsDelivery.setChecked(false);
        signUpBinding.csEtSignupStreet.setText("");
        signUpBinding.etSignupStreet.setText("");
        signUpBinding.csEtSignupCity.setText("");
        signUpBinding.csEtSignupState.setText("");
        signUpBinding.csEtSignupPhone.setText("");
        signUpBinding.spSignupAddressType.setSelection(0);
        signUpBinding.spUserType.setSelection(0);
        signUpBinding.csCompanyName.setText("");
    }

    /**
     * Ownership options load first because the tank rows built later read ownerShip. The unit
     * setting is read before the branches that use it. Server requests start only when a
     * connection exists; otherwise an alert is shown and the data lists stay empty.
     */
    public void initialiseVariables() {
        addTankOwnedArrayElements();
        InternetConnection internetConnection = new InternetConnection(getContext());
        Utils.hideSoftKeyboardDialog(SignUpDialog.this, signUpBinding.llMain);
        dialog = new ProgressDialog(getContext());
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        gallonLiter = sPerfs.getString("gallon_liter", "");
        zipCodeMessage = sPerfs.getString("zip_code_message", "");
        if (isExisting) {
            signUpBinding.radiogrp.setVisibility(View.GONE);
        }
        // Liters mode drops the county picker and allows up to 7 characters for the postal code;
        // Gallons mode allows 5.
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            signUpBinding.rlCounty.setVisibility(View.GONE);
            signUpBinding.csEtSignupZip.setHint(R.string.select_zipCode);
            signUpBinding.etSignupZip.setHint(R.string.select_zipCode);
            signUpBinding.csEtSignupState.setHint(R.string.select_state_ltr_case);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(7);
            signUpBinding.etSignupZip.setFilters(filterArray);
        } else if (gallonLiter.equalsIgnoreCase("Gallons")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(5);
            signUpBinding.etSignupZip.setFilters(filterArray);
        }
        // The progress dialog is shown before the three requests so the form is covered until
        // replies arrive; each request is given this dialog as its callback.
        if (internetConnection.isConnectingToInternet()) {
            dialog.show();
            new GetCompanySettings(getContext(), false, this, null, false).getCompanySettings();
            new GetCompanyDetail(getContext(), false, this, this, true).getCompanyDetailApi();
            new GetAddressVehicalData(context, false, this, this, false).getAddressVehicalApi();
        } else {
            Utils.showAlertDialogForInternet(getContext());
        }

        Utils.hideSoftKeyboardDialog(SignUpDialog.this, signUpBinding.llMain);
        signUpBinding.btnCancel.setOnClickListener(this);
        signUpBinding.btnSignup.setOnClickListener(this);
        signUpBinding.cbSameAsDelivery.setOnClickListener(this);
        // Must run before the adapter is built, since it creates userTypeInfoList.
        addUserTypeArrayElements();
        if (packageName.equalsIgnoreCase(context.getString(R.string.orderpropane_package))) {
            signUpBinding.ivLogo.setImageDrawable(context.getDrawable(R.drawable.app_logo));
        }
        ArrayAdapter<String> usrTypeAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, userTypeInfoList);
        usrTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spUserType.setAdapter(usrTypeAdapter);
        // Called once after the adapter is set, so the company name field matches the first type
        // even before any selection event.
        setUsrType();
        signUpBinding.csEtSignupPhone.addTextChangedListener(new GenericTextWatcher(signUpBinding.csEtSignupPhone));
        signUpBinding.spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setUsrType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The company name field is hidden, then shown again only for "Organization", compared
     * ignoring case.
     */
    private void setUsrType() {
        signUpBinding.csCompanyName.setVisibility(View.GONE);
        if (signUpBinding.spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization")) {
            signUpBinding.csCompanyName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views are told apart by id. Cancel also dismisses the progress dialog, since it may still be
     * showing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == signUpBinding.btnSignup.getId()) {
            signUp(customerType);
        } else if (view.getId() == signUpBinding.btnCancel.getId()) {
            dialog.dismiss();
            dismiss();
        } else if (view.getId() == signUpBinding.cbSameAsDelivery.getId()) {
            setDeliveryAddress();
        }
    }

    /**
     * Copies the delivery zip, state, city and street into the contact fields when the box becomes
     * checked, and clears them when it is unchecked. The copy happens only at click time, so later
     * edits to the delivery fields are not mirrored.
     */
    private void setDeliveryAddress() {
        if (signUpBinding.cbSameAsDelivery.isChecked()) {
            // Copying needs a selected state; with none, nothing is copied.
            if (signUpBinding.etSignupZip.getText().toString() != null && signUpBinding.spSignupState.getSelectedItem() != null
                    && signUpBinding.spSignupCity.getText() != null && signUpBinding.etSignupStreet.getText().toString() != null) {
                String zip = signUpBinding.etSignupZip.getText().toString();
                String state = signUpBinding.spSignupState.getSelectedItem().toString();
                String city = signUpBinding.spSignupCity.getText().toString();
                String streetAddress = signUpBinding.etSignupStreet.getText().toString();

                if (state != null) {
                    signUpBinding.csEtSignupState.setText(state);
                }
                if (city != null) {
                    signUpBinding.csEtSignupCity.setText(city);
                }
                if (zip != null) {
                    signUpBinding.csEtSignupZip.setText(zip);
                }
                if (streetAddress != null) {
                    signUpBinding.csEtSignupStreet.setText(streetAddress);
                }
            }
        } else {
            signUpBinding.csEtSignupState.setText("");
            signUpBinding.csEtSignupCity.setText("");
            signUpBinding.csEtSignupZip.setText("");
            signUpBinding.csEtSignupStreet.setText("");
        }
    }

    /**
     * Builds one fuel_tanks_attributes entry, for example
     * {"tank_size":"500","fuel_type_id":"3","tank_owned_by":"...","id":"7","_destroy":true}; the id
     * is sent only for a stored tank. A JSONException is logged and the partly filled object is
     * returned.
     */
    private JSONObject getFuelTankRequest(String tankSize, String fuelTypeId, String tankOwnedBy, String id, boolean isDestroy) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tank_size", tankSize);
            jsonObject.put("fuel_type_id", fuelTypeId);
            jsonObject.put("tank_owned_by", tankOwnedBy);
            // The literal "null" also counts as missing, because callers build the id by string
            // concatenation, which turns a null id into "null".
            if (!TextUtils.isEmpty(id) && !id.equals("null")) {
                jsonObject.put("id", id);
            }
            jsonObject.put("_destroy", isDestroy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads one tank row into mainObject under the row's index. A spinner with no selection (-1)
     * falls back to index 0, the placeholder id "0". The toasts warn about a missing size or
     * ownership but do not stop the request. Example: with fuelTypesId ["0","3","5"] and the fuel
     * spinner at position 2, the row gets fuel type 5.
     */
    private void setJsonFuelAttribureObject(Spinner spFuel, Spinner spTankSize, Spinner spFuelTankOwnership, int position, boolean isDestroy) {
        String tankSize, fuelTypeId, tankOwnedBy;
        fuelTypeId = fuelTypesId.get((spFuel.getSelectedItemPosition() == -1 ? 0 : spFuel.getSelectedItemPosition()));

        if (spTankSize.getSelectedItem() != null) {
            tankSize = spTankSize.getSelectedItem().toString();
        } else {
            tankSize = "";
            Toast.makeText(context, "Please Select tank size", Toast.LENGTH_SHORT).show();
        }
        if (spFuelTankOwnership.getSelectedItem() != null) {
            tankOwnedBy = spFuelTankOwnership.getSelectedItem().toString();
        } else {
            tankOwnedBy = "";
            Toast.makeText(context, "Please Select tank ownership", Toast.LENGTH_SHORT).show();
        }

        FuelTank fuelTank = new FuelTank();
        // A row beyond the stored tanks gets a fresh FuelTank with no stored id, so its entry
        // carries no id. A row within them edits the stored tank in place and keeps its id, so the
        // entry refers to that tank.
        if (position > fuelInfoDelivery.size() - 1) {
            fuelTank.setFuelTypeId(Integer.parseInt(fuelTypeId));
            fuelTank.setTankSize(tankSize);
            fuelTank.setTankOwnedBy(tankOwnedBy);
        } else {
            fuelTank = fuelInfoDelivery.get(position);
            fuelTank.setFuelTypeId(Integer.parseInt(fuelTypeId));
            fuelTank.setTankSize(tankSize);
            fuelTank.setTankOwnedBy(tankOwnedBy);
        }

        // Rows still on the placeholder have id 0 and are left out of the request.
        if (Integer.parseInt(fuelTypeId) > 0) {
            try {
                mainObject.put("" + position, getFuelTankRequest(spTankSize.getSelectedItem().toString(),
                        (fuelTank != null ? (fuelTank.getFuelTypeId() + "") : "0"), tankOwnedBy,
                        (fuelTank != null ? (fuelTank.getId() + "") : "0"), isDestroy));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only after validation passes. "existing" posts only an email; "new" posts the full form
     * with delivery_address_details. Any other value, the empty string set by setData, sends a PUT
     * to the address-update path built from customerId. The flag passed to requestForNewCustomer
     * picks between those two body shapes.
     */
    private void signUp(String customerType) {
        if (validation()) {
            if (customerType.equals("existing")) {
                new ServerRequest(this.context, "https://portal.fuelorders.example/api/v2/customers/existing_sign_up",
                        ServerType.ServerRequestType.POST, requestForExistingCustomer(), IserverRequest, true, false).execute();
            } else if (customerType.equals("new")) {
                new ServerRequest(this.context, "https://portal.fuelorders.example/api/v2/customers/sign_up",
                        ServerType.ServerRequestType.POST, requestForNewCustomer(true), IserverRequest, true, false).execute();
            } else {
                String url = "https://portal.fuelorders.example/api/v2/customers/" + customerId + "/update_customer_address";
                new ServerRequest(this.context, url, ServerType.ServerRequestType.PUT,
                        requestForNewCustomer(false), IserverRequest, true, true).execute();
            }
        }
    }

    /**
     * Builds {"existing_customer":"yes","customer":{"email":...,"company_id":...}}, where the
     * email is whatever was typed in the existing-customer box.
     */
    private JSONObject requestForExistingCustomer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject customer = new JSONObject();
        try {
            customer.put("email", signUpBinding.etEmail.getText().toString());
            customer.put("company_id", Constants.COMPANY_ID);
            jsonObject.put("existing_customer", "yes");
            jsonObject.put("customer", customer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("jsonObject", "jsonObject===" + jsonObject);
        return jsonObject;
    }

    /**
     * Assembles the new-customer or update body. Tank entries come first: each row is written
     * under its index, and stored tanks left without a row follow.
     */
    private JSONObject requestForNewCustomer(boolean isShowProgress) {
        mainObject = new JSONObject();
        int j = 0;
        while (j < signUpBinding.llSignupTank.getChildCount()) {
            Spinner spinner = signUpBinding.llSignupTank.getChildAt(j).findViewById(R.id.sp_tank_size);
            setJsonFuelAttribureObject(signUpBinding.llSignupTank.getChildAt(j).findViewById(R.id.sp_fuel_type),
                    spinner, signUpBinding.llSignupTank.getChildAt(j).findViewById(R.id.sp_fuel_tank_ownership), j, false);
            j++;
        }
        // After the row loop, j equals the row count and is incremented before each put. With 2
        // rows the entries use keys "0" and "1", and removed tanks follow at "3", "4" and so on.
        // Only tanks marked 2 that carry a stored id are sent, with _destroy true.
        for (FuelTank fuelTank : this.preTempFuel) {
            if (fuelTank != null && !TextUtils.isEmpty(fuelTank.getId()) && !fuelTank.getId().equals("null") && fuelTank.getIsPrevious() == 2) {
                try {
                    j++;
                    mainObject.put("" + j, getFuelTankRequest(fuelTank.getTankSize(), fuelTank.getFuelTypeId() + "",
                            fuelTank.getTankOwnedBy(), fuelTank.getId() + "", true));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        PhoneNumberUtil phoneNumberUtil;
        Phonenumber.PhoneNumber phoneNumber = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject customer = new JSONObject();
        JSONObject deliveryObject = new JSONObject();
        JSONObject addressObject = new JSONObject();
        try {
            // The phone is parsed only when present, with dashes removed and the device locale's
            // country as the default region; the parsed country code is sent as country_code. A
            // parse failure jumps to the catch before any field is written, so the body comes back
            // empty.
            if (signUpBinding.csEtSignupPhone.getText().toString().length() > 0) {
                phoneNumberUtil = PhoneNumberUtil.createInstance(context);
                String defaultCountryCode = context.getResources().getConfiguration().locale.getCountry();
                phoneNumber = phoneNumberUtil.parse(signUpBinding.csEtSignupPhone.getText().toString().replace("-", ""), defaultCountryCode);
            }
            customer.put("email", signUpBinding.csEtEmail.getText().toString().trim());
            customer.put("name", signUpBinding.csEtName.getText().toString());
            customer.put("phone_number", signUpBinding.csEtSignupPhone.getText().toString());
            if (signUpBinding.csEtSignupPhone.getText().toString().length() > 0) {
                customer.put("country_code", phoneNumber.getCountryCode() + "");
            }
            customer.put("street", signUpBinding.csEtSignupStreet.getText().toString());
            customer.put("city", signUpBinding.csEtSignupCity.getText().toString());
            customer.put("state", signUpBinding.csEtSignupState.getText().toString());
            customer.put("zip", signUpBinding.csEtSignupZip.getText().toString());
            customer.put("location", signUpBinding.csEtSignupLocation.getText().toString());
            customer.put("password", signUpBinding.csEtPassword.getText().toString());
            customer.put("confirm_password", signUpBinding.csEtConfirmpassword.getText().toString());
            customer.put("company_id", Constants.COMPANY_ID);
            customer.put("customer_type", signUpBinding.spUserType.getSelectedItem().toString());
            if (signUpBinding.spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization")) {
                customer.put("company_name", signUpBinding.csCompanyName.getText().toString());
            }
            // existing_customer "no" is written in both body shapes.
            jsonObject.put("existing_customer", "no");
            addressObject.put("street", signUpBinding.etSignupStreet.getText().toString().trim());
            addressObject.put("city", signUpBinding.spSignupCity.getText().toString());
            addressObject.put("state", signUpBinding.spSignupState.getSelectedItem().toString());
            addressObject.put("county", signUpBinding.spSignupCountry.getSelectedItem().toString());
            addressObject.put("zip_code", signUpBinding.etSignupZip.getText().toString().trim());
            addressObject.put("address_type", signUpBinding.spSignupAddressType.getSelectedItem().toString());
            addressObject.put("fuel_tanks_attributes", mainObject);

            // true gives the sign-up shape, {"customer":{...,
            // "delivery_address_details":{"delivery_address":{...}}}}. false gives the update
            // shape: the address goes under delivery_addresses_attributes with key "0",
            // division_id is added to customer and address, and company_id is added to address and
            // body.
            if (isShowProgress) {
                deliveryObject.put("delivery_address", addressObject);
                customer.put("delivery_address_details", deliveryObject);
            } else {
                customer.put("division_id", divisionId);
                addressObject.put("division_id", divisionId);
                addressObject.put("company_id", Constants.COMPANY_ID);
                deliveryObject.put("0", addressObject);

                customer.put("delivery_addresses_attributes", deliveryObject);
                jsonObject.put("company_id", Constants.COMPANY_ID);
            }
            jsonObject.put("customer", customer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The first failing check shows its own message and ends with false, so this order decides
     * which problem the user sees. "existing" needs only a filled email/phone box. Every other
     * customer type goes through the full chain and passes only when every tank row has a fuel
     * type and a size.
     */
    public boolean validation() {
        boolean correct = false;
        if (!customerType.equals("existing")) {
            if (signUpBinding.csEtName.getText().toString().trim().length() == 0) {
                Utils.showToast(context, context.getString(R.string.first_last_name_validation));
            } else if (signUpBinding.csEtEmail.getText().toString().trim().length() == 0 &&
                    signUpBinding.csEtSignupPhone.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter email/phone number");
            } else if (signUpBinding.csEtEmail.getText().toString().trim().length() > 0 && !Utils.isValidEmail(signUpBinding.csEtEmail.getText().toString().trim())) {
                Utils.showToast(context, "Please enter correct email");
            } else if (signUpBinding.csEtSignupPhone.getText().toString().trim().length() > 0 && signUpBinding.csEtSignupPhone.getText().toString().trim().length() < 12) {
                Utils.showToast(context, "Please enter correct phone number");
            } else if (signUpBinding.csEtSignupStreet.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Street");
            } else if (signUpBinding.csEtSignupCity.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter City");
            } else if (signUpBinding.csEtPassword.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter password");
            } else if (signUpBinding.csEtPassword.length() <= 5) {
                Utils.showToast(context, "Password must be 6 or more character long");
            } else if (!signUpBinding.csEtPassword.getText().toString().equals(signUpBinding.csEtConfirmpassword.getText().toString())) {
                Utils.showToast(context, "Password does not match");
            } else if (signUpBinding.spUserType.getSelectedItemId() == -1) {
                Utils.showToast(context, "Please select user type");
            } else if (signUpBinding.spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization")
                    && signUpBinding.csCompanyName.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter company name");
            } else if (!isStateZipValid()) {
                return false;
            } else if (gallonLiter.equalsIgnoreCase("Gallons") && signUpBinding.spSignupCountry.getSelectedItem().toString().
                    equalsIgnoreCase(context.getString(R.string.select_county))) {
                Utils.showToast(context, "Please select County for Delivery Address");
            } else if (signUpBinding.spSignupAddressType.getSelectedItemPosition() == -1 ||
                    signUpBinding.spSignupAddressType.getSelectedItem().toString().equalsIgnoreCase("Select Address Type")) {
                Utils.showToast(context, "Please select address type");
            } else if (TextUtils.isEmpty(signUpBinding.etSignupStreet.getText().toString().trim())) {
                Utils.showToast(context, "Please fill street address");
            } else if (TextUtils.isEmpty(signUpBinding.csEtSignupStreet.getText().toString().trim())) {
                Utils.showToast(context, "Please select street for Delivery Address");
            } else if (TextUtils.isEmpty(signUpBinding.csEtSignupCity.getText().toString().trim())) {
                Utils.showToast(context, "Please select city for Delivery Address");
            } else if (TextUtils.isEmpty(signUpBinding.csEtSignupState.getText().toString().trim())) {
                Utils.showToast(context, "Please select state for Delivery Address");
            } else if (signUpBinding.spSignupCity.getText().toString()
                    .equalsIgnoreCase(context.getString(R.string.select_city))) {
                Utils.showToast(context, "Please select City for Delivery Address");
            } else if (TextUtils.isEmpty(signUpBinding.etSignupZip.getText().toString().trim())) {
                Utils.showToast(context, "Please fill Zip for Delivery Address");
            } else if (!checkCity()) {
                return false;
            } else if (zip_enabled.equals("true") && !checkZipCode(signUpBinding.etSignupZip.getText().toString())) {
                return false;
            } else if (fuelTypes.size() > 0 && tankSizes.size() > 0) {
                for (int i = 0; i < signUpBinding.llSignupTank.getChildCount(); i++) {
                    Spinner spTank, spFuelType, spFuelTankOwnership;
                    spTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    spFuelType = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                    spFuelTankOwnership = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_tank_ownership);
                    if (spFuelType.getSelectedItemPosition() == 0) {
                        Utils.showToast(context, "Please select fuel type");
                        return false;
                    } else if (spTank.getSelectedItemPosition() == 0) {
                        Utils.showToast(context, "Please select tank size");
                        return false;
                    }
                }
                correct = true;
            } else {
                Utils.showToast(context, "Please select fuel type/tank size");
            }
        } else if (TextUtils.isEmpty(signUpBinding.etEmail.getText().toString().trim())) {
            Utils.showToast(context, "Please enter email/phone number");
        } else {
            correct = true;
        }
        return correct;
    }

    // Checks the state and zip/postal code fields, worded for the Liters or Gallons setting.
    private boolean isStateZipValid() {
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            if (signUpBinding.csEtSignupState.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter State/Province");
                return false;
            }
            if (signUpBinding.csEtSignupZip.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Postal Code");
                return false;
            }
            // The placeholder compared here must be the same string that setStateCountyCityItems
            // puts at index 0 for the unit: select_state_list for Liters, select_state otherwise.
            if (signUpBinding.spSignupState.getSelectedItem().toString().equalsIgnoreCase(context.
                    getString(R.string.select_state_list))) {
                Utils.showToast(context, "Please select State/Province for Delivery Address");
                return false;
            }
            if (TextUtils.isEmpty(signUpBinding.etSignupZip.getText().toString().trim())) {
                Utils.showToast(context, "Please fill  Postal Code for Delivery Address");
                return false;
            }
        } else {
            if (signUpBinding.csEtSignupState.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter State");
                return false;
            }
            if (signUpBinding.csEtSignupZip.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Zip");
                return false;
            }
            if (signUpBinding.spSignupState.getSelectedItem().toString().equalsIgnoreCase(context.
                    getString(R.string.select_state))) {
                Utils.showToast(context, "Please select State for Delivery Address");
                return false;
            }
            if (TextUtils.isEmpty(signUpBinding.etSignupZip.getText().toString().trim())) {
                Utils.showToast(context, "Please fill Zip for Delivery Address");
                return false;
            }
        }
        return true;
    }

    /**
     * Handles every reply routed here, telling them apart by key and substring checks on the raw
     * text rather than by which request sent them. Data replies fill the lists and rebuild the
     * form; after that, any "message" is shown and its wording decides the next dialog.
     */
    @Override
    public void onReceived(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Log.i("Data Signup=======>", response);
                JSONObject json = new JSONObject(response);
                JSONObject jsonObject = json.optJSONObject("data");
                // A "company" object arrives with the settings. When no ownership options are
                // stored yet, propane_tank_owned_by is joined with a trailing comma, so ["A","B"]
                // becomes "A,B,", and saved through CompanySettingDao. updateTankOwned then runs,
                // and ownerShip is read again from preferences before setData rebuilds the rows.
                if (json.optJSONObject("company") != null) {
                    dialog.dismiss();
                    if (addTankOwnedArrayElements() == 0) {
                        JSONObject jsonComObj = json.optJSONObject("company");
                        JSONObject jsonObjSetting = jsonComObj.getJSONObject("company_setting");
                        JSONArray jsonArray = jsonObjSetting.optJSONArray("propane_tank_owned_by");
                        StringBuilder result = new StringBuilder();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                result.append(jsonArray.optString(i));
                                result.append(",");
                            }
                            CompanySettings companySettings = new CompanySettings();
                            companySettings.setDropDownName("propane_tank_owned_by");
                            companySettings.setGetDropDownValue(result.toString());
                            companySettings.setCreatedAt(jsonComObj.optString("created_at"));
                            companySettings.setUpdatedAt(jsonComObj.optString("updated_at"));
                            CompanySettingDao companySettingDao = new CompanySettingDao(getContext());
                            companySettingDao.insertComSettings(companySettings);
                        }
                        UpdateDropDownSettings updateDropDownSettings = new UpdateDropDownSettings(getContext());
                        updateDropDownSettings.updateTankOwned();
                    }
                    addTankOwnedArrayElements();
                    setData();
                }
                // Checked on the raw text, so the word "states" anywhere selects this branch, and
                // the lists are read from the "data" object. Address types are read from
                // "address_types" when "address_type" appears, and setAddressDetail runs only in
                // that case, after the states are parsed.
                if (response.contains("states")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("states");
                    countyStateDataArrayList = Parsing.getCountyStateData(context, jsonArray, true);
                    if (response.contains("address_type")) {
                        JSONArray addTypeArray = jsonObject.optJSONArray("address_types");
                        int addTypeArrayLength = 0;
                        if (addTypeArray != null) {
                            addTypeArrayLength = addTypeArray.length();
                        }
                        for (int i = 0; i < addTypeArrayLength; i++) {
                            JSONObject addTypeObj = addTypeArray.optJSONObject(i);
                            addressTypeList.add(addTypeObj.optString("address_type"));

                        }
                        setAddressTypeAdaters();
                        setAddressDetail();
                    }
                    if (response.contains("vehicle_tanks")) {
                        JSONArray vehicalTanksArray = jsonObject.optJSONArray("vehicle_tanks");
                        vehicleSizes = Parsing.getVehicleSizeSignUpData(context, vehicalTanksArray, true);
                    }
                } else if (response.contains("company_setting")) {
                    company = Parsing.getCompanyDetail(response);
                    ArrayList<String> deliveryZipDivisionArray = company.getDelivery_location();
                    if (deliveryZipDivisionArray != null && deliveryZipDivisionArray.size() > 0) {
                        for (int s = 0; s < deliveryZipDivisionArray.size(); s++) {
                            String zip = deliveryZipDivisionArray.get(s);
                            deliveryZipDivisionIdArrayList.add(zip);
                            if (zip.contains(",")) {
                                String[] strings = zip.split(",");
                                deliveryZipArrayList.add(strings[0]);
                            }
                        }
                    }
                    zip_enabled = company.getZip_enabled();
                    zip_id_map = company.getHashMap();
                    setData();
                }
                // Runs for every reply. isExisting is refreshed from the radio button, so
                // Verification gets the kind chosen on screen.
                String message = "";
                isExisting = signUpBinding.existingCust.isChecked();
                if (json.optString("message").length() > 0) {
                    message = json.optString("message");
                    Utils.showLongToast(context, message);
                }
                // This message opens Verification with the top-level "email" value.
                if (message.contains("Verification code has been sent")) {
                    dismiss();
                    String email = json.optString("email");
                    new Verification(context, customerType, email, isExisting);
                } else if (message.contains("Verification code is sent on email or phone number")) {
                    dismiss();
                    JSONObject customer;
                    if (json.has("cutsomer")) {
                        customer = json.optJSONObject("cutsomer");
                    } else {
                        customer = json.optJSONObject("customer");
                    }
                    String custEmail = customer.optString("email");
                    String cusPhoneNumber = customer.optString("phone_number");
                    String cusEmailPhoneNum = cusPhoneNumber;
                    if (custEmail.length() > 0) {
                        cusEmailPhoneNum = custEmail;
                    }
                    new Verification(context, customerType, cusEmailPhoneNum, isExisting);
                } else if (message.contains("Your account has been successfully created. Please login.")) {
                    dismiss();
                    JSONObject customer;
                    if (json.has("cutsomer")) {
                        customer = json.optJSONObject("cutsomer");
                    } else {
                        customer = json.optJSONObject("customer");
                    }
                    String cusEmail = customer.optString("email");
                    String cusPhoneNumber = customer.optString("phone_number");
                    String cusEmailPhoneNum = cusEmail;
                    if (cusEmail.length() <= 0) {
                        cusEmailPhoneNum = cusPhoneNumber;
                    }
                    if (json.has("verification_code") && json.optBoolean("verification_code")) {
                        new Verification(context, customerType, cusEmailPhoneNum, isExisting);
                    } else {
                        new LoginDialog(context);
                    }
                } else if (!customerType.equals("existing") || !message.
                        contains("Email or Phone number does not exist. Please register as a New Customer")) {
                    if (message.contains("Your account registration is being validated and can login shortly.")) {
                        dismiss();
                        new LoginDialog(context);
                    } else if (message.contains("Account updated. Please login to your account")) {
                        dismiss();
                        new LoginDialog(context);
                    }
                } else {
                    signUpBinding.newCust.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("exception", e.getMessage());
            Toast.makeText(getContext(), "Something went wrong" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only closes the progress dialog; the try keeps a failure there from reaching the caller.
     */
    @Override
    public void onAddressReceived(String response) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the form from jobj, sets up zip suggestions, loads the stored address and its tanks,
     * then builds noOfTank tank rows and attaches the listeners that keep zip, city, tank count
     * and rows in step.
     */
    private void setData() {

        // With a customer in jobj, the dialog edits an existing account: the access token is
        // stored, and customerType becomes empty, which selects the address update in signUp. A
        // phone stored as the text "null" is shown as empty.
        if (jobj != null) {
            Utils.putAcessToken(jobj.optString("access_token"), context);
            JSONObject customer = jobj.optJSONObject("customer");
            if (customer != null) {
                customerType = "";
                customerId = customer.optInt("id");
                signUpBinding.csEtName.setText(customer.optString("name"));
                signUpBinding.csEtEmail.setText(customer.optString("email"));
                signUpBinding.csEtSignupStreet.setText(customer.optString("street"));
                signUpBinding.csEtSignupState.setText(customer.optString("state"));
                signUpBinding.csEtSignupCity.setText(customer.optString("city"));
                signUpBinding.csEtSignupZip.setText(customer.optString("zip"));
                String phoneNumber = (!customer.optString("phone_number").equalsIgnoreCase("null")
                        && customer.optString("phone_number") != null ? customer.optString("phone_number") : "");
                signUpBinding.csEtSignupPhone.setText(phoneNumber);
            }
        }

        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (fuelTankCylinder.equalsIgnoreCase("both")) {
            fuelTankCylinder = "FuelTank";
        }
        Log.e("zip_enabled", "zip_enabled=====" + this.zip_enabled);

        AddressDao addressDao = new AddressDao(context);
        // Suggestions are offered only when zip checks are on. In Gallons mode, entries with
        // anything but letters and digits are dropped from deliveryZipArrayList itself;
        // remove(i--) keeps the index on the entry that moved into the freed slot. For
        // ["12345","12 34"], only "12345" remains.
        if (this.zip_enabled != null && this.zip_enabled.equals("true")) {
            if (gallonLiter.equalsIgnoreCase("Gallons")) {
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < deliveryZipArrayList.size(); i++) {
                    if (!isStringOnlyAlphabet(deliveryZipArrayList.get(i))) {
                        deliveryZipArrayList.remove(i--);
                    } else {
                        arrayList.add(deliveryZipArrayList.get(i));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, arrayList);
                signUpBinding.etSignupZip.setThreshold(1);
                signUpBinding.etSignupZip.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item, deliveryZipArrayList);
                signUpBinding.etSignupZip.setThreshold(1);
                signUpBinding.etSignupZip.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        // The stored address and its tanks are reloaded on every run, and fuelInfoDelivery is
        // cleared first so runs do not accumulate tanks.
        fuelTypeDao = new FuelTypeDao(getContext());
        propaneCylinderArrayList = new PropaneCylinderDao(context).getPropaneCylinder();
        address = addressDao.getAddressFromId(addressId);
        fuelInfoDelivery.clear();
        if (address != null) {
            fuelInfoDelivery.addAll(address.getFuelTypesArrayList());
        }

        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            signUpBinding.llSignupTankFuel.setVisibility(View.GONE);
            setCylinderAdapter();
        } else {
            signUpBinding.llSignupTankFuel.setVisibility(View.VISIBLE);
        }
        setAdaters();
        signUpBinding.llSignupTank.removeAllViews();
        // isPrevious is reset to 0 here, set to 1 for each stored tank that gets a row below, and
        // set to 2 for the rest after the loop. With three stored tanks and one row, the first
        // becomes 1 and the other two become 2, which requestForNewCustomer sends for removal.
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        for (int i = 0; i < noOfTank; i++) {
            // numberTanks.get(i) needs at least noOfTank records whenever the list is not empty.
            if (numberTanks.size() > 0) {
                numberTank = numberTanks.get(i);
            }
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tank_fuel,
                    null, false);
            signUpBinding.llSignupTank.addView(view);

            TextView tvFuelHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_type_header);
            TextView tvFuelSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_size_header);
            TextView tvFuelOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_ownership_header);
            RelativeLayout rlFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            final Spinner spFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
            Spinner spFuelTankOwnership = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_tank_ownership);

            TextView tvHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_type_header);
            TextView tvTankSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_tank_size_header);
            TextView tvOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_ownership_header);
            RelativeLayout rlTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_tank_size);

            //Ui Update
            try {
                tvHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvTankSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
            } catch (Exception e) {
                tvFuelHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvFuelSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvFuelOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
            }


            if (tankSizes.size() > 0) {
                tankSizeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spTank.setAdapter(tankSizeAdapter);
            }

            fuelAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFuel.setAdapter(fuelAdapter);
            // A list holding only the placeholder disables the fuel spinner, since there is
            // nothing to pick.
            if (fuelTypes.size() == 1) {
                spFuel.setEnabled(false);
            }

            // Tapping anywhere on the row box opens the spinner.
            rlTank.setOnClickListener(view1 -> spTank.performClick());
            rlFuel.setOnClickListener(view12 -> spFuel.performClick());

            // The tag carries this row's NumberTanks record into the listener; when the tag is
            // null, the selection is not stored.
            spFuel.setTag(numberTank);
            spFuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get((position == -1 ? 0 : position)));
                    if (spFuel.getTag() != null) {
                        ((NumberTanks) spFuel.getTag()).setFuelTypes(fuelTypeId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spTank.setTag(numberTank);
            spTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    String tankSize = spTank.getSelectedItem().toString();
                    if (spTank.getTag() != null) {
                        ((NumberTanks) spTank.getTag()).setTankSize(tankSize);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            setAdater(spFuelTankOwnership);
            spFuelTankOwnership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    String tankOwnerShip = ownerShip.get(position);
                    if (spFuelTankOwnership.getTag() != null) {
                        ((NumberTanks) spFuelTankOwnership.getTag()).setTankOwnership(tankOwnerShip);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Touching a spinner hides the keyboard, and returning false lets the spinner still
            // open.
            spFuel.setOnTouchListener((view1, motionEvent) -> {
                InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(signUpBinding.etSignupStreet.getWindowToken(), 0);
                return false;
            });

            spTank.setOnTouchListener((view1, motionEvent) -> {
                InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(signUpBinding.etSignupStreet.getWindowToken(), 0);
                return false;
            });

            // Saved NumberTanks choices are restored first; stored tanks then override size, fuel
            // and ownership for rows within their count. indexOf gives -1 for a value no longer
            // listed.
            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }

            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                spTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));
            }

            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankOwnership())) {
                spFuelTankOwnership.setSelection(ownerShip.indexOf(numberTank.getTankOwnership()));
            }

            if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                preTempFuel.get(i).setIsPrevious(1);
                spTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());

                spFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                spFuelTankOwnership.setSelection(ownerShip.indexOf(preTempFuel.get(i).getTankOwnedBy()));
            }
        }

        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
        // Leaving the city field runs checkCity, which alerts on an unknown city; an emptied city
        // also empties the tank sizes.
        signUpBinding.spSignupCity.setOnFocusChangeListener((v,hasFocus) ->
        {
            if (signUpBinding.spSignupCity.getText().length()==0){
                tankSizes.clear();
            }
            if (!hasFocus){
                checkCity();
            }
        });


        signUpBinding.etSignupZip.removeTextChangedListener(zipWatcher);
        signUpBinding.etSignupZip.addTextChangedListener(zipWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty zip empties both option lists, so the rows rebuilt below hold no sizes
                // or fuels until a valid zip is typed.
                if (s.length() == 0) {
                    tankSizes.clear();
                    fuelTypes.clear();
                }
                if (zip_enabled != null && zip_enabled.equals("true")) {
                    // A code that is the start of a longer listed code is still being typed, so
                    // it is not checked yet.
                    boolean typing = false;
                    for (String zip : deliveryZipArrayList) {
                        typing |= zip.length() > s.length() && zip.startsWith(s.toString());
                    }
                    // A code is checked only at 5 to 7 characters and only when no listed code
                    // continues the text. With "12345" and "123456" listed, typing "12345" waits
                    // for a sixth character, and validation checks the code again on submit.
                    if (s.length() >= 5 && s.length() <= 7 && !typing) {
                        if (!isExitZip) {
                            tankSizes.clear();
                            if (checkZipCode(s.toString())) {

                                // The division comes from the last "zip,division" entry whose text
                                // contains the code, so "12345" matches "12345,7" and gives
                                // divisionId 7.
                                for (String zipDivision : deliveryZipDivisionIdArrayList) {

                                    if (zipDivision.contains(s.toString())) {
                                        String[] strings = zipDivision.split(",");
                                        divisionId = Integer.parseInt(strings[1]);
                                    }
                                }
                                Log.i("division_id====>", divisionId + "");
                                tankSizes.clear();
                                // Company tank sizes are "size,division" strings, and only those
                                // whose division equals the zip's mapped division are kept, so
                                // "500,7" adds "500" for a zip mapped to 7. sortTankSize then adds
                                // vehicle sizes and the placeholder.
                                if (company.getPropane_tank_size() != null && company.getPropane_tank_size().size() > 0) {
                                    for (int i = 0; i < company.getPropane_tank_size().size(); i++) {
                                        if (company.getPropane_tank_size() != null && company.getPropane_tank_size().size() > 0) {
                                            String propane_tank_size = company.getPropane_tank_size().get(i);
                                            if (propane_tank_size.contains(",")) {
                                                String[] strings = propane_tank_size.split(",");
                                                if (zip_id_map.get(s.toString()) == Integer.parseInt(strings[1])) {
                                                    tankSizes.add(strings[0]);
                                                }
                                            }
                                        }
                                    }
                                    sortTankSize(tankSizes);
                                    tankSizeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                                }

                                // Fuel types are reloaded for the zip's division, and
                                // addValueInFuelType rebuilds the parallel name and id lists.
                                fuelTypeList.clear();
                                fuelTypeList.addAll(fuelTypeDao.getFuelTypesByDivisionId(zip_id_map.get(s.toString())));
                                addValueInFuelType();
                            }
                        }
                    }
                }
                // Every zip change resets the tank count to its first option and rebuilds the
                // rows, so rows pick up the new size and fuel lists. Choices made in rows are
                // restored only from NumberTanks and stored tanks.
                signUpBinding.spSignupNoOfTanks.setSelection(0);
                inflateLayout();
            }
        });

        signUpBinding.rlSignupNoOfTanks.setOnClickListener(this);
        // Picking a tank count rebuilds the rows to that count.
        signUpBinding.spSignupNoOfTanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                inflateLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        signUpBinding.spSignupNoOfTanks.setOnTouchListener((view, motionEvent) -> {
            InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(signUpBinding.etSignupStreet.getWindowToken(), 0);
            return false;
        });


        // The state and county listeners are attached on the first touch, so selections made in
        // code before then, such as the stored address in setStateCountyCityItems, do not clear
        // the zip and city.
        signUpBinding.spSignupState.setOnTouchListener((v, event) -> {
            signUpBinding.spSignupState.setOnItemSelectedListener(stateListener);
            return false;
        });
        signUpBinding.spSignupCountry.setOnTouchListener((view12, motionEvent) -> {
            signUpBinding.spSignupCountry.setOnItemSelectedListener(countyListener);
            return false;
        });
    }

    /**
     * Tags the spinner with the current numberTank, so it must be called after numberTank is set
     * for the row; the ownership listener in setData writes the choice into that record.
     */
    private void setAdater(Spinner spFuelTankOwnership) {
        ArrayAdapter<String> tankAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ownerShip);
        tankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFuelTankOwnership.setTag(numberTank);
        spFuelTankOwnership.setAdapter(tankAdapter);
    }

    /**
     * True only for a non-empty string of ASCII letters and digits: "AB12" passes, while "AB 12"
     * and "AB-12" fail.
     */
    public static boolean isStringOnlyAlphabet(String str) {
        return ((!str.equals("")) && (str != null) && (str.matches("^[a-zA-Z0-9]*$")));
    }

    /**
     * Runs after the states reply is parsed. With a stored address, it fills street and zip,
     * selects the stored tank count and builds one edit_tank row per stored tank, recording them
     * in preTempFuel and noOfTank. Without one, it only sets up the location drop-downs.
     */
    private void setAddressDetail() {
        setStateCountyCityItems();

        if (address != null) {
            numberTanks = new ArrayList<>();
            List<String> tankCountOptions = Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery));
            for (int i = 0; i < tankCountOptions.size(); i++) {
                NumberTanks numberTank = new NumberTanks();
                numberTanks.add(numberTank);
            }
            System.out.println("notanks==>" + numberTanks.size());
            signUpBinding.etSignupStreet.setText(address.getStreet());
            // When setData has already attached the zip watcher, setting the zip text fires it,
            // which resets the count and rebuilds the rows before the rows below replace them.
            signUpBinding.etSignupZip.setText(address.getZip());
            // The count option is looked up by text, so two stored tanks select the entry "2"; a
            // count not in the array gives -1.
            signUpBinding.spSignupNoOfTanks.setSelection((Arrays.asList(context.getResources().
                    getStringArray(R.array.No_Tanks_Delivery)).indexOf(fuelInfoDelivery != null ? "" + fuelInfoDelivery.size() : 0)));
            preTempFuel = new ArrayList<>();
            signUpBinding.llSignupTank.removeAllViews();
            if (fuelInfoDelivery != null) {
                for (int i = 0; i < fuelInfoDelivery.size(); i++) {

                    View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_tank,
                            null, false);
                    signUpBinding.llSignupTank.addView(view);

                    TextView tvFuelHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_type_header);
                    TextView tvFuelSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_size_header);
                    TextView tvFuelOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_ownership_header);
                    RelativeLayout rlFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
                    final Spinner spFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                    Spinner spFuelTankOwnership = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_tank_ownership);

                    TextView tvHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_type_header);
                    TextView tvTankSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_tank_size_header);
                    TextView tvOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_ownership_header);
                    RelativeLayout rlTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_tank_size);
                    final Spinner spTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    Spinner spClickEditBtnOfFueldropDown = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_tank_ownership);
                    //Ui Update

                    try {
                        tvHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvTankSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                    } catch (Exception e) {
                        tvFuelHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvFuelSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvFuelOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                    }


                    fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
                    fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spFuel.setAdapter(fuelAdapter);
                    tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                    tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spTank.setAdapter(tankSizeAdapter);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, ownerShip);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    try {
                        spClickEditBtnOfFueldropDown.setAdapter(adapter);
                        spClickEditBtnOfFueldropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String tankOwnershipValue = ownerShip.get(position);
                                NumberTanks numberTank = new NumberTanks();
                                numberTank.setTankOwnership(tankOwnershipValue);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } catch (Exception e) {
                        spFuelTankOwnership.setAdapter(adapter);
                        spFuelTankOwnership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String tankOwnershipValue = ownerShip.get(position);
                                NumberTanks numberTank = new NumberTanks();
                                numberTank.setTankOwnership(tankOwnershipValue);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                    rlTank.setOnClickListener(view1 -> spTank.performClick());
                    rlFuel.setOnClickListener(view12 -> spFuel.performClick());

                    // A saved size or fuel missing from the current list falls back to position 1,
                    // the entry after position 0.
                    if (tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize()) == -1) {
                        spTank.setSelection(1);
                    } else {
                        spTank.setSelection((tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize())));
                    }

                    if (fuelTypes.indexOf(fuelInfoDelivery.get(i).getFuelTypeName() != null ?
                            fuelInfoDelivery.get(i).getFuelTypeName() : "") == -1) {
                        spFuel.setSelection(1);
                    } else {
                        spFuel.setSelection((fuelTypes.indexOf(fuelInfoDelivery.get(i).getFuelTypeName())));
                    }
                    fuelType = fuelTypeDao.getFuelTypes(fuelInfoDelivery.get(i).getFuelTypeId());

                    // numberTanks has one record per count option, so there must be no more stored
                    // tanks than options.
                    numberTanks.get(i).setTankSize(spTank.getSelectedItem().toString());
                    preTempFuel.add(fuelInfoDelivery.get(i));
                }
            }
            // noOfTank takes the stored tank count, so later rebuilds in setData keep that many
            // rows.
            noOfTank = preTempFuel.size();
            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                setCylinderAdapter();
            }
        }
    }

    /**
     * Fills the state, county and city drop-downs from countyStateDataArrayList. Distinct states
     * are sorted and get a unit-specific placeholder at index 0. County and city lists are seeded
     * from rows matching the entry at index 0 of the list above them, then sorted and given
     * adapters. The lists are appended to, so each call adds to what is already there.
     */
    private void setStateCountyCityItems() {
        if (countyStateDataArrayList != null && countyStateDataArrayList.size() > 0) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (!stateList.contains(countyStateDataArrayList.get(i).getState())) {
                    stateList.add(countyStateDataArrayList.get(i).getState());
                }
            }
        }
        Collections.sort(stateList);
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            stateList.add(0, context.getString(R.string.select_state_list));
        } else
            stateList.add(0, context.getString(R.string.select_state));
        if (stateList.size() > 0) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (stateList.get(0).equalsIgnoreCase(countyStateDataArrayList.get(i).getState())) {
                    countyList.add(countyStateDataArrayList.get(i).getCounty());
                }
            }
        }
        Collections.sort(countyList);
        countyList.add(0, context.getString(R.string.select_county));
        if (countyList.size() > 0) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (countyList.get(0).equalsIgnoreCase(countyStateDataArrayList.get(i).getCounty())) {
                    cityList.add(countyStateDataArrayList.get(i).getCity());
                }
            }
        }
        Collections.sort(cityList);
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spSignupState.setAdapter(stateAdapter);

        countyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countyList);
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spSignupCountry.setAdapter(countyAdapter);

        cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spSignupCity.setThreshold(1);
        signUpBinding.spSignupCity.setAdapter(cityAdapter);
        Log.i("countyList", countyList.size() + "");
        Log.i("stateList", stateList.size() + "");
        Log.i("cityList", cityList.size() + "");

        // Selections made here run no listener unless the user has already touched that spinner,
        // so the zip and city are not cleared. Removing the county listener keeps later selections
        // in code from running it until the next touch.
        signUpBinding.spSignupCountry.setSelection(countyList.indexOf(address != null ? address.getCounty() : "" + ""));
        signUpBinding.spSignupState.setSelection(stateList.indexOf(address != null ? address.getState() : ""));
        signUpBinding.spSignupCountry.setOnItemSelectedListener(null);

    }

    /**
     * Names are sorted, and the placeholder is added only when there are at least two types, so a
     * single type is shown and selected with nothing to choose. The stored address type is
     * selected when present.
     */
    private void setAddressTypeAdaters() {
        Collections.sort(addressTypeList);
        if (addressTypeList.size() > 1) {
            addressTypeList.add(0, "Select Address Type");
        }
        ArrayAdapter<String> addressType = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, addressTypeList);
        addressType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spSignupAddressType.setAdapter(addressType);
        signUpBinding.spSignupAddressType.setSelection(addressTypeList.indexOf(address != null ? address.getAddressType() : ""));
    }

    /**
     * Rebuilds noOfTank rows from the count spinner, whose items must parse as integers. Rows get
     * the current fuel and size lists, choices restored from NumberTanks and stored tanks, and the
     * same isPrevious marking as in setData.
     */
    private void inflateLayout() {

        noOfTank = Integer.parseInt(signUpBinding.spSignupNoOfTanks.getSelectedItem().toString());
        signUpBinding.llSignupTank.removeAllViews();
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        for (int i = 0; i < noOfTank; i++) {
            if (numberTanks.size() > 0) {
                numberTank = numberTanks.get(i);
            }
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tank_fuel,
                    null, false);
            signUpBinding.llSignupTank.addView(view);
            TextView tvFuelHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_type_header);
            TextView tvFuelSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_size_header);
            TextView tvFuelOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_fuel_tank_ownership_header);
            RelativeLayout rlFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            final Spinner spFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

            TextView tvHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_type_header);
            TextView tvTankSizeHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_tank_size_header);
            TextView tvOwnershipHeader = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.tv_tank_ownership_header);
            RelativeLayout rlTankSie = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFuel.setAdapter(fuelAdapter);
            tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
            tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTank.setAdapter(tankSizeAdapter);
            rlTankSie.setOnClickListener(view1 -> spTank.performClick());
            rlFuel.setOnClickListener(view12 -> spFuel.performClick());
            spFuel.setTag(numberTank);
            spFuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get((i == -1 ? 0 : i)));
                    if (spFuel.getTag() != null) {
                        ((NumberTanks) spFuel.getTag()).setFuelTypes(fuelTypeId);
                    }
                    // Once tank sizes exist, every fuel or size change snapshots all rows into
                    // preTempFuel through getPreviousTankFuelValues, replacing the stored tanks
                    // there.
                    if (tankSizes.size() > 0) {
                        getPreviousTankFuelValues();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spTank.setTag(numberTank);
            spTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String tankSize = spTank.getSelectedItem().toString();
                    if (spTank.getTag() != null) {
                        ((NumberTanks) spTank.getTag()).setTankSize(tankSize);
                    }
                    if (tankSizes.size() > 0) {
                        getPreviousTankFuelValues();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spFuel.setOnTouchListener((view1, motionEvent) -> {
                InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(signUpBinding.etSignupStreet.getWindowToken(), 0);
                return false;
            });

            spTank.setOnTouchListener((view1, motionEvent) -> {
                // With no zip the size list may be empty, so a toast asks for the zip; the spinner
                // still opens.
                if (signUpBinding.etSignupZip.getText().toString().isEmpty() || signUpBinding.etSignupZip.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Please select zip code first", Toast.LENGTH_SHORT).show();
                }
                InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(signUpBinding.etSignupStreet.getWindowToken(), 0);
                return false;
            });

            try {
                tvHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvTankSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
            } catch (Exception e) {
                tvFuelHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvFuelSizeHeader.setTextColor(getContext().getResources().getColor(R.color.black));
                tvFuelOwnershipHeader.setTextColor(getContext().getResources().getColor(R.color.black));
            }


            Spinner spClickEditBtnOfFueldropDown = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_tank_ownership);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, ownerShip);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spClickEditBtnOfFueldropDown.setAdapter(adapter);
            spClickEditBtnOfFueldropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tankOwnershipValue = ownerShip.get(position);
                    NumberTanks numberTank = new NumberTanks();
                    numberTank.setTankOwnership(tankOwnershipValue);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());

                spFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));


            }
            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                spTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));
            }
            // Stored tanks override the NumberTanks choices for rows within their count; ownership
            // is not restored here.
            if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                preTempFuel.get(i).setIsPrevious(1);
                spTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());

                spFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
        }

        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
    }

    /**
     * Merges vehicle size names into the list, then rebuilds it as the placeholder, then sizes
     * starting with a digit in numeric order, then the rest in case-insensitive order.
     * ["Truck","1000 gal","250"] becomes the placeholder, "250", "1000 gal", "Truck".
     */
    private void sortTankSize(ArrayList<String> getTankSizesList) {
        if (vehicleSizes.size() > 0) {
            for (int i = 0; i < vehicleSizes.size(); i++) {
                getTankSizesList.add(getTankSizesList.size(), vehicleSizes.get(i).getName());
            }
        }
        List<String> numericStringList = new ArrayList<>();
        List<String> nonNumericStringList = new ArrayList<>();
        for (int i = 0; i < getTankSizesList.size(); i++) {
            if (!getTankSizesList.get(i).equalsIgnoreCase(
                    context.getString(R.string.select_tank_size))) {
                // An entry counts as numeric when its first character is a digit; each entry must
                // be non-empty.
                boolean isNumeric = TextUtils.isDigitsOnly(getTankSizesList.get(i).substring(0, 1));
                if (isNumeric) {
                    numericStringList.add(getTankSizesList.get(i));
                } else {
                    nonNumericStringList.add(getTankSizesList.get(i));
                }
            }
        }
        Collections.sort(nonNumericStringList, String::compareToIgnoreCase);

        // Each value is the text with everything but digits and dots removed, so "1000 gal"
        // compares as 1000. The difference is cast to int, so values less than 1 apart, such as
        // "1.2" and "1.5", compare equal and keep their order.
        Collections.sort(numericStringList, (o1, o2) -> 
                (int) ((Float.parseFloat(TextUtils.isEmpty(o1.replaceAll("[^\\d.]", "")) ? "0" :
                        o1.replaceAll("[^\\d.]", "")) - Float.parseFloat(TextUtils.isEmpty(o2.replaceAll("[^\\d.]", "")) ? "0" :
                        o2.replaceAll("[^\\d.]", "")))));
        getTankSizesList.clear();
        // Any placeholder already in the list was skipped above, so exactly one ends up at index
        // 0.
        getTankSizesList.add(context.getString(R.string.select_tank_size));
        getTankSizesList.addAll(numericStringList);
        getTankSizesList.addAll(nonNumericStringList);
    }


    /**
     * Replaces preTempFuel with a snapshot of every row's size and fuel type. The fuel id is
     * looked up by name within divisionId and is 0 when not found, and the new entries carry no
     * stored id.
     */
    private void getPreviousTankFuelValues() {
        preTempFuel = new ArrayList<>();
        for (int i = 0; i < signUpBinding.llSignupTank.getChildCount(); i++) {
            final Spinner spFuel = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
            final Spinner spTank = signUpBinding.llSignupTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            FuelTank fuelTank = new FuelTank();
            fuelTank.setTankSize(spTank.getSelectedItem().toString());
            FuelTypes fuelTypes = fuelTypeDao.getFuelTypeIdByDivisionId(spFuel.getSelectedItem().toString(), divisionId);
            fuelTank.setFuelTypeId(fuelTypes != null ? fuelTypes.getId() : 0);
            preTempFuel.add(fuelTank);
        }
    }

    /**
     * Matches exactly against the served zips. An unlisted code opens a modal alert and returns
     * false at once; the alert's OK button empties the zip field and refocuses it, which fires the
     * zip watcher and clears the size and fuel lists.
     */
    private boolean checkZipCode(String newZipCode) {
        if (!deliveryZipArrayList.contains(newZipCode)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(zipCodeMessage).setCancelable(false).setPositiveButton("Ok",
                    (dialog, id) -> {
                        dialog.dismiss();
                        signUpBinding.etSignupZip.setText("");
                        signUpBinding.etSignupZip.requestFocus();
                    }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds cityList from every county of the selected state, then looks for an entry equal to
     * the typed city, ignoring case and surrounding spaces. An unknown non-empty city also shows
     * an alert; an empty city returns false without one.
     */
    private boolean checkCity() {
        cityList.clear();
        for (CountyStateData countyStateData : countyStateDataArrayList) {
            if (signUpBinding.spSignupState.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getState())
                    && !cityList.contains(countyStateData.getCity()) && !TextUtils.isEmpty(countyStateData.getCity())) {
                cityList.add(countyStateData.getCity());
            }
        }
        Collections.sort(cityList);
        boolean contains = false;
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).toLowerCase().contains(signUpBinding
                    .spSignupCity.getText().toString().toLowerCase().trim())
                    && cityList.get(i).toLowerCase().equalsIgnoreCase(signUpBinding
                    .spSignupCity.getText().toString().toLowerCase().trim())) {
                contains = true;
                break;
            }
        }
        if (!contains && signUpBinding
                .spSignupCity.getText().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("City not listed in the database." +
                    " Please contact 555-0100-0000 for more information.").setCancelable(false).setPositiveButton("Ok",
                    (dialog, id) -> {
                        dialog.dismiss();


                    }).show();
        }
        return contains;
    }

    /**
     * Options come from the No_Tanks_Delivery array, and inflateLayout parses the chosen item as
     * an int, so every entry must be an integer string.
     */
    private void setAdaters() {
        List<String> tankCountOptions = Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery));
        ArrayAdapter<String> tankCountAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tankCountOptions);
        tankCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        signUpBinding.spSignupNoOfTanks.setAdapter(tankCountAdapter);
    }

    /**
     * Every cylinder's quantity is reset to "1" before the list goes to the adapter, which is
     * given this dialog as its quantity callback.
     */
    private void setCylinderAdapter() {
        signUpBinding.rvSignupCylinderList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
            propaneCylinderArrayList.get(i).setQuantity("1");
        }
        CylinderAdapter cylinderAdapter = new CylinderAdapter(context, address, 0, propaneCylinderArrayList, false,
                false, this);
        signUpBinding.rvSignupCylinderList.setAdapter(cylinderAdapter);
    }

    /**
     * Both branches add the same placeholder, so the lists always start with "Select Fuel Type"
     * and id "0", followed by each type in order. One type Propane with id 3 gives ["Select Fuel
     * Type","Propane"] and ["0","3"].
     */
    private void addValueInFuelType() {
        fuelTypes.clear();
        fuelTypesId.clear();
        if (fuelTypeList.size() > 0) {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");

        } else {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");

        }
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelTypes.add(fuelTypeList.get(i).getName());
            fuelTypesId.add(String.valueOf(fuelTypeList.get(i).getId()));
        }
    }

    /**
     * The first run seeds preferences with "Individual" and "Organization" as custinfo_0 and
     * custinfo_1, with a count of 2. Later runs read custinfo_0 up to the stored count, giving
     * null for a missing key. commit writes synchronously.
     */
    private void addUserTypeArrayElements() {
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        int userTypeTot = sPerfs.getInt("custinfo", 0);
        if (userTypeTot == 0) {
            userTypeInfoList = new ArrayList<>();
            userTypeInfoList.add("Individual");
            userTypeInfoList.add("Organization");
            for (int i = 0; i < userTypeInfoList.size(); i++) {
                sEdit.putString("custinfo_" + i, userTypeInfoList.get(i));
            }
            sEdit.putInt("custinfo", userTypeInfoList.size());
            sEdit.commit();
        } else {
            userTypeInfoList = new ArrayList<>();
            for (int i = 0; i < userTypeTot; i++)
                userTypeInfoList.add(sPerfs.getString("custinfo_" + i, null));
        }
    }

    /**
     * position indexes the list directly, so once the list has entries it must be within range.
     */
    @Override
    public void getQuanityValue(String quantity, int position, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            finalTempTankCylinderDelivery.get(position).setQuantity(quantity);
        }
    }

    /**
     * Every entry whose id matches gets the flag, not just the one at position.
     */
    @Override
    public void getRemove(boolean remove, int position, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            for (int i = 0; i < finalTempTankCylinderDelivery.size(); i++) {
                if (id == finalTempTankCylinderDelivery.get(i).getId()) {
                    finalTempTankCylinderDelivery.get(i).setRemove(remove);
                }
            }
        }
    }

    /**
     * Settings replies are only logged.
     */
    @Override
    public void settingsReceived(String response) {
        Log.i("settingsReceived", response);
    }

    /**
     * Rebuilds ownerShip from the "tankOwned" count and the keys tankOwned_0, tankOwned_1 and so
     * on, with null for a missing key, and returns its size; onReceived treats 0 as no options
     * stored yet.
     */
    private int addTankOwnedArrayElements() {
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int tankTot = sPerfs.getInt("tankOwned", 0);
        {
            ownerShip = new ArrayList<>();
            for (int i = 0; i < tankTot; i++)
                ownerShip.add(sPerfs.getString("tankOwned_" + i, null));
        }
        return ownerShip.size();
    }

}
