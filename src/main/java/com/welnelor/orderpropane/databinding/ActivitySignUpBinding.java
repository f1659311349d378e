/*
 * Holds typed references to the views of the sign-up layout, looked up once under its ScrollView
 * root so that screens use fields instead of repeated findViewById calls. The private constructor
 * does every lookup, and inflate is the only way to build an instance: it inflates the layout
 * without a parent and passes the root in. getRoot hands that root back to the caller. Any id
 * missing from the layout leaves its field null for the life of the binding.
 */
package com.welnelor.orderpropane.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.orderpropane.R;

/** View binding of layout/activity_sign_up.xml, written by hand. */
public final class ActivitySignUpBinding {
    /**
     * Root of the inflated layout; every other field is found beneath it.
     */
    private final ScrollView rootView;
    public final LinearLayout llMain;
    public final ImageView ivLogo;
    public final RadioGroup radiogrp;
    public final RadioButton existingCust;
    public final RadioButton newCust;
    public final LinearLayout layoutExistingCust;
    public final LinearLayout layoutNewCust;
    public final EditText etEmail;
    public final EditText csEtName;
    public final EditText csEtEmail;
    public final EditText csEtPassword;
    public final EditText csEtConfirmpassword;
    public final EditText csEtSignupPhone;
    public final EditText csEtSignupStreet;
    public final EditText csEtSignupCity;
    public final EditText csEtSignupLocation;
    public final EditText csEtSignupState;
    public final EditText csEtSignupZip;
    public final EditText csCompanyName;
    public final Spinner spUserType;
    public final CheckBox cbSameAsDelivery;
    public final EditText etSignupStreet;
    public final Spinner spSignupState;
    public final RelativeLayout rlCounty;
    public final Spinner spSignupCountry;
    /**
     * Typed as AutoCompleteTextView, so it takes free text with suggestions rather than a fixed
     * Spinner choice.
     */
    public final AutoCompleteTextView spSignupCity;
    /**
     * Also a suggestion text box, unlike the plain EditText zip field csEtSignupZip above.
     */
    public final AutoCompleteTextView etSignupZip;
    public final Spinner spSignupAddressType;
    public final RelativeLayout rlSignupNoOfTanks;
    public final Spinner spSignupNoOfTanks;
    public final LinearLayout llSignupTankFuel;
    public final LinearLayout llSignupTank;
    /**
     * Shows no rows until its screen sets a layout manager and an adapter on it.
     */
    public final RecyclerView rvSignupCylinderList;
    public final Button btnSignup;
    public final Button btnCancel;

    /**
     * Each lookup searches the whole tree under the root, and each field's type must match the
     * view's class in the layout, or the assignment throws ClassCastException when the binding is
     * built.
     */
    private ActivitySignUpBinding(ScrollView rootView) {
        this.rootView = rootView;
        llMain = rootView.findViewById(R.id.ll_main);
        ivLogo = rootView.findViewById(R.id.iv_logo);
        radiogrp = rootView.findViewById(R.id.radiogrp);
        existingCust = rootView.findViewById(R.id.existing_cust);
        newCust = rootView.findViewById(R.id.new_cust);
        layoutExistingCust = rootView.findViewById(R.id.layout_existing_cust);
        layoutNewCust = rootView.findViewById(R.id.layout_new_cust);
        etEmail = rootView.findViewById(R.id.et_email);
        csEtName = rootView.findViewById(R.id.cs_et_name);
        csEtEmail = rootView.findViewById(R.id.cs_et_email);
        csEtPassword = rootView.findViewById(R.id.cs_et_password);
        csEtConfirmpassword = rootView.findViewById(R.id.cs_et_confirmpassword);
        csEtSignupPhone = rootView.findViewById(R.id.cs_et_signup_phone);
        csEtSignupStreet = rootView.findViewById(R.id.cs_et_signup_street);
        csEtSignupCity = rootView.findViewById(R.id.cs_et_signup_city);
        csEtSignupLocation = rootView.findViewById(R.id.cs_et_signup_location);
        csEtSignupState = rootView.findViewById(R.id.cs_et_signup_state);
        csEtSignupZip = rootView.findViewById(R.id.cs_et_signup_zip);
        csCompanyName = rootView.findViewById(R.id.cs_company_name);
        spUserType = rootView.findViewById(R.id.sp_user_type);
        cbSameAsDelivery = rootView.findViewById(R.id.cb_same_as_delivery);
        etSignupStreet = rootView.findViewById(R.id.et_signup_street);
        spSignupState = rootView.findViewById(R.id.sp_signup_state);
        rlCounty = rootView.findViewById(R.id.rl_county);
        spSignupCountry = rootView.findViewById(R.id.sp_signup_country);
        spSignupCity = rootView.findViewById(R.id.sp_signup_city);
        etSignupZip = rootView.findViewById(R.id.et_signup_zip);
        spSignupAddressType = rootView.findViewById(R.id.sp_signup_address_type);
        rlSignupNoOfTanks = rootView.findViewById(R.id.rl_signup_no_of_tanks);
        spSignupNoOfTanks = rootView.findViewById(R.id.sp_signup_no_of_tanks);
        llSignupTankFuel = rootView.findViewById(R.id.ll_signup_tank_fuel);
        llSignupTank = rootView.findViewById(R.id.ll_signup_tank);
        rvSignupCylinderList = rootView.findViewById(R.id.rv_signup_cylinder_list);
        btnSignup = rootView.findViewById(R.id.btn_signup);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
    }

    /**
     * Returns the same ScrollView on every call; callers must attach it themselves, because
     * inflate never attaches it.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivitySignUpBinding inflate(LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not turned into layout params, and
        // the cast requires the layout's root element to be a ScrollView.
        return new ActivitySignUpBinding((ScrollView) inflater.inflate(R.layout.activity_sign_up, null, false));
    }
}
