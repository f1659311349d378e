package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.AppTestBase;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpDialogTest extends AppTestBase {
    /**
     * Set by openForm, or directly in the profile test; it stays null until then.
     */
    private Dialog form;

    /** Opens the sign-up form from the login dialog and waits for the address data. */
    private void openForm() {
        start();
        home(R.id.ll_login_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_up).performClick();
        form = shown(SignUpDialog.class);
        // pick throws when an entry is missing, so both spinners must have received their loaded
        // entries beyond the first before any test picks from them.
        waitUntil(() -> spinner(R.id.sp_signup_state).getCount() > 1 && spinner(R.id.sp_signup_address_type).getCount() > 1);
    }

    private Spinner spinner(int id) {
        return form.findViewById(id);
    }

    /**
     * The cast works for any EditText id, including sp_signup_city, which the tests fill as text.
     */
    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Touches the spinner (which attaches its listener) and picks the entry. */
    private void pick(Spinner spinner, String item) {
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Compares each entry's toString with the wanted text, and the first match is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                // A condition that is already true makes waitUntil idle the main looper once and
                // return, so callbacks posted by the selection run before the next step.
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private Spinner tankRow(int id) {
        LinearLayout rows = form.findViewById(R.id.ll_signup_tank);
        // Only the first tank row is ever used, so these tests cover a single tank per address.
        return rows.getChildAt(0).findViewById(id);
    }

    /** Fills the new-customer form with a valid customer and a delivery address in Portland. */
    private void fillNewCustomer(String email, String zip) {
        type(R.id.cs_et_name, "Ann Bell");
        type(R.id.cs_et_email, email);
        type(R.id.cs_et_signup_phone, "5035550199");
        type(R.id.cs_et_password, "secret9");
        type(R.id.cs_et_confirmpassword, "secret9");
        type(R.id.et_signup_street, "9 Oak St");
        pick(spinner(R.id.sp_signup_state), "OR");
        pick(spinner(R.id.sp_signup_country), "Multnomah");
        type(R.id.sp_signup_city, "Portland");
        type(R.id.et_signup_zip, zip);
        pick(spinner(R.id.sp_signup_address_type), "Residential");
        // This click comes last, after every delivery field has been filled.
        form.findViewById(R.id.cb_same_as_delivery).performClick();
    }

    @Test
    public void newCustomerSignsUpVerifiesAndLogsIn() {
        openForm();
        fillNewCustomer("ann@example.com", "97201");
        // Ten typed digits come back formatted as 503-555-0199, so the form reformats the phone
        // number as it is entered.
        assertEquals("503-555-0199", ((TextView) form.findViewById(R.id.cs_et_signup_phone)).getText().toString());
        pick(tankRow(R.id.sp_fuel_type), "Propane");
        Spinner sizes = tankRow(R.id.sp_tank_size);
        // The size list opens with the select_tank_size prompt, followed by 100. Pickup Truck is
        // the second-to-last entry, so exactly one entry follows it.
        assertEquals(activity.getString(R.string.select_tank_size), sizes.getItemAtPosition(0));
        assertEquals("100", sizes.getItemAtPosition(1));
        assertEquals("Pickup Truck", sizes.getItemAtPosition(sizes.getCount() - 2));
        Spinner owners = tankRow(R.id.sp_fuel_tank_ownership);
        assertEquals("Customer", owners.getItemAtPosition(0));
        assertEquals("Company", owners.getItemAtPosition(1));
        // Picked only after the lists above are checked, because picking must not change their
        // contents.
        pick(sizes, "250");
        form.findViewById(R.id.btn_signup).performClick();
        waitUntil(() -> shown(Verification.class) != null);

        Dialog verification = shown(Verification.class);
        // Takes the third space-separated word of the most recent outbox message as the code, so
        // the test depends on that message layout.
        String code = backend.outbox.get(backend.outbox.size() - 1).split(" ")[2];
        ((EditText) verification.findViewById(R.id.et_verification_code)).setText(code);
        verification.findViewById(R.id.btn_verify).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);

        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("503-555-0199");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret9");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> new CustomerDao(activity).getCustomer() != null);
        assertEquals("Ann Bell", new CustomerDao(activity).getCustomer().getName());
        assertEquals(21, new CustomerDao(activity).getCustomer().getDivisionId());
    }

    @Test
    public void existingCustomerIsFoundAndVerified() {
        openForm();
        form.findViewById(R.id.existing_cust).performClick();
        type(R.id.et_email, "sam@example.com");
        form.findViewById(R.id.btn_signup).performClick();
        waitUntil(() -> shown(Verification.class) != null);
        Dialog verification = shown(Verification.class);
        // An existing customer sets a password while verifying, so the password field must be
        // visible here.
        assertEquals(View.VISIBLE, verification.findViewById(R.id.et_verification_password).getVisibility());
        String code = backend.outbox.get(backend.outbox.size() - 1).split(" ")[2];
        ((EditText) verification.findViewById(R.id.et_verification_code)).setText(code);
        ((EditText) verification.findViewById(R.id.et_verification_password)).setText("farm123");
        ((EditText) verification.findViewById(R.id.et_verification_confirm)).setText("farm123");
        verification.findViewById(R.id.btn_verify).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Logging in with farm123 proves that the password entered during verification was stored.
        login("sam@example.com", "farm123");
        waitUntil(() -> new CustomerDao(activity).getCustomer() != null);
    }

    @Test
    public void unknownExistingCustomerSwitchesToNewForm() {
        openForm();
        form.findViewById(R.id.existing_cust).performClick();
        type(R.id.et_email, "nobody@example.com");
        form.findViewById(R.id.btn_signup).performClick();
        waitUntil(() -> form.findViewById(R.id.layout_new_cust).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.layout_existing_cust).getVisibility());
    }

    @Test
    public void formRefusesMissingOrBadFieldsWithTheirMessages() {
        openForm();
        // With everything empty, the first message shown is the name rule, so name is checked
        // first.
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals(activity.getString(R.string.first_last_name_validation), ShadowToast.getTextOfLatestToast());
        type(R.id.cs_et_name, "Ann Bell");
        type(R.id.cs_et_email, "not-an-email");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals("Please enter correct email", ShadowToast.getTextOfLatestToast());
        type(R.id.cs_et_email, "ann@example.com");
        type(R.id.cs_et_signup_phone, "5035550199");
        type(R.id.cs_et_signup_street, "9 Oak St");
        type(R.id.cs_et_signup_city, "Portland");
        // "abc" has 3 characters, fewer than the 6 the message requires.
        type(R.id.cs_et_password, "abc");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals("Password must be 6 or more character long", ShadowToast.getTextOfLatestToast());
        type(R.id.cs_et_password, "secret9");
        type(R.id.cs_et_confirmpassword, "secret9");
        type(R.id.et_signup_street, "9 Oak St");
        pick(spinner(R.id.sp_signup_state), "OR");
        // No county is picked before submitting, so every earlier field passes and the county
        // check is the one that fails.
        type(R.id.sp_signup_city, "Springfield");
        type(R.id.et_signup_zip, "97201");
        pick(spinner(R.id.sp_signup_address_type), "Residential");
        form.findViewById(R.id.cb_same_as_delivery).performClick();
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals("Please select County for Delivery Address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipOutsideDeliveryListOrUnknownCityIsRefused() {
        openForm();
        fillNewCustomer("ann@example.com", "99999");
        // The refusal alert appears while the form is still being filled, before the sign-up
        // button is pressed, so the zip is checked as it is typed.
        assertTrue(message(shown(android.app.AlertDialog.class)).startsWith("Sorry, we do not deliver"));
        type(R.id.et_signup_zip, "97201");
        type(R.id.sp_signup_city, "Springfield");
        form.findViewById(R.id.btn_signup).performClick();
        // shown returns the most recent AlertDialog, so this reads the new alert and not the zip
        // refusal.
        assertTrue(message(shown(android.app.AlertDialog.class)).startsWith("City not listed"));
    }

    @Test
    public void longerPostalCodeIsCheckedOnlyOnceComplete() {
        // The company data is changed before openForm so the app loads these settings. The entry
        // adds a six-digit code in division 22.
        backend.company.getAsJsonObject("company_setting").addProperty("gallon_liter", "Liters");
        backend.company.getAsJsonArray("delivery_location").add("110001,22");
        openForm();
        EditText zip = form.findViewById(R.id.et_signup_zip);
        // Appending one character at a time makes the app see every prefix, such as 11000, which
        // must not trigger the refusal.
        for (char c : "110001".toCharArray()) zip.append(String.valueOf(c));
        // The null check skips dialogs that have no message view, which message would fail on.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(android.R.id.message) != null
                && message(d).startsWith("Sorry, we do not deliver")));
        // All six digits remain, so the field does not cut the code to five characters.
        assertEquals("110001", zip.getText().toString());
    }

    private static String message(Dialog dialog) {
        // Throws NullPointerException when the dialog has no android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void profileListsAddressesAndAddsOneThroughUpdateForm() {
        start();
        loginPat();
        openProfile(new CustomerProfileFrag(true, false));
        RecyclerView list = activity.findViewById(R.id.rv_profile_addresses);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list must be measured and laid out before findViewHolderForAdapterPosition can
        // return a bound row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_address).performClick();
        assertEquals(201, CustomerProfileFrag.getInstance().selectedAddressId);

        activity.findViewById(R.id.btn_add_address).performClick();
        // Reassigns form so the helpers work on the update form opened from the profile.
        form = shown(SignUpDialog.class);
        // The form opened for adding an address hides radiogrp and prefills the name from the
        // logged-in customer.
        assertEquals(View.GONE, form.findViewById(R.id.radiogrp).getVisibility());
        waitUntil(() -> spinner(R.id.sp_signup_state).getCount() > 1 && spinner(R.id.sp_signup_address_type).getCount() > 1);
        assertEquals("Pat Lee", ((TextView) form.findViewById(R.id.cs_et_name)).getText().toString());
        // Pat's existing password is entered again, and it must pass the length and confirmation
        // checks.
        type(R.id.cs_et_password, "secret1");
        type(R.id.cs_et_confirmpassword, "secret1");
        type(R.id.et_signup_street, "7 Pine St");
        pick(spinner(R.id.sp_signup_state), "OR");
        pick(spinner(R.id.sp_signup_country), "Multnomah");
        type(R.id.sp_signup_city, "Portland");
        type(R.id.et_signup_zip, "97202");
        pick(spinner(R.id.sp_signup_address_type), "Commercial");
        pick(tankRow(R.id.sp_fuel_type), "Heating Oil");
        pick(tankRow(R.id.sp_tank_size), "500");
        form.findViewById(R.id.btn_signup).performClick();
        // The list reaches two addresses once the update reply arrives and the profile refreshes.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // After the update, the app opens a LoginDialog that is still showing.
        assertTrue(shown(LoginDialog.class).isShowing());
    }

    private void openProfile(CustomerProfileFrag fragment) {
        Utils.navigateFrag(activity, fragment);
        // Waits until the fragment's view holds the address list, because the profile test reads
        // that list right away.
        waitUntil(() -> activity.findViewById(R.id.rv_profile_addresses) != null);
    }
}
