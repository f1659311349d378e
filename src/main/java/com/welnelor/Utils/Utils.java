/*
 * Gathers static helpers whose only shared state is the flag that keeps offline alerts from
 * stacking and the access token in default shared preferences, which putAcessToken writes,
 * getAccessToken reads and signOut removes. When a reply equals the unprocess_entity string,
 * isSessionEnded shows a dialog whose OK signs out, clears the back stack, refreshes the home
 * screens and opens the login dialog. The rest format numbers, addresses and card numbers with
 * Locale.US, build the authorize_net charge body, move between fragments in R.id.container and
 * check fields.
 */
package com.welnelor.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.CardDetail;
import com.welnelor.orderpropane.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Shared helpers: navigation, dialogs, the stored token, number formats and request bodies. */
public class Utils {
    public static final String DELIVERY_DATA = "delivery_data";
    public static final String IS_CREDIT_DRAWER = "is_credit_drawer";
    public static final String IS_ORDER_CLICK_ITEM = "is_order_click_item";
    public static final String FUEL_OPTION = "fuel_option";
    public static final String DIVISON_ID = "division_id";
    public static final String ORDER_GALLONS = "order_gallons";
    private static final String ACCESS_TOKEN = "access_token";
    /**
     * Request code handed to requestPermissions in callCompany; the activity's permission-result
     * callback gets it back.
     */
    private static final int REQUEST_PHONE_CALL = 1;

    /** True while the offline alert is showing, so that alerts do not stack. */
    public static boolean IS_INTERNET_DIALOG_OPEN = false;

    public static void showAlertDialogForInternetHome(Context context) {
        showAlertDialogForInternet(context);
    }

    public static void showAlertDialogForInternet(Context context) {
        // The flag is set before showing and cleared by the dismiss listener, so a second call
        // while one alert is open does nothing.
        if (IS_INTERNET_DIALOG_OPEN) return;
        IS_INTERNET_DIALOG_OPEN = true;
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> IS_INTERNET_DIALOG_OPEN = false)
                .show();
    }

    public static boolean isConnected(Context context) {
        return new InternetConnection(context).isConnectingToInternet();
    }

    /** Shows the fragment in the container; the one it replaces stays on the back stack. */
    public static void navigateFrag(FragmentActivity activity, Fragment fragment) {
        // replace drops the current fragment's view and addToBackStack lets popBackStack restore
        // it; commit schedules the change rather than running it at once.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void onBackPressed(FragmentActivity activity) {
        // Pops the top back-stack entry; the pop is queued and runs asynchronously.
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void clearBackStackFragment(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the first fragment.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token, so nothing is hidden.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboardDialog(Dialog dialog, View view) {
        ((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Forgets the customer and the token. */
    public static void signOut(Activity activity) {
        // Removes the stored customer first, then the token; apply writes the removal in the
        // background.
        new CustomerDao(activity).deleteCustomer();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(ACCESS_TOKEN).apply();
    }

    /** The session was ended by a login elsewhere: log out here and offer to log in again. */
    public static void showLogoutSameLoginDialog(Activity activity) {
        // Not cancelable, so back or an outside tap cannot dismiss it; only OK leads on.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("You have been logged out because this account was used to log in on another device. Please log in again.")
                .setPositiveButton("OK", (dialog, which) -> {
                    // Signing out before the setUser calls means they run after the customer and
                    // token are gone.
                    signOut(activity);
                    if (activity instanceof FragmentActivity) {
                        clearBackStackFragment(((FragmentActivity) activity).getSupportFragmentManager());
                    }
                    if (HomeFrag.getInstance() != null) {
                        HomeFrag.getInstance().setUser();
                    }
                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().setUser();
                    }
                    // The login dialog opens last, after the back stack is cleared.
                    new LoginDialog(activity);
                })
                .show();
    }

    /** True, after showing the logout dialog, when a reply tells that another login ended this session. */
    public static boolean isSessionEnded(Activity activity, String response) {
        // The whole reply must equal the unprocess_entity string, ignoring case; any other text
        // returns false without a dialog, and a null response throws.
        if (!response.equalsIgnoreCase(activity.getString(R.string.unprocess_entity))) return false;
        showLogoutSameLoginDialog(activity);
        return true;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isValidEmail(String email) {
        // Null or empty text is false before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void putAcessToken(String token, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ACCESS_TOKEN, token).apply();
    }

    public static String getAccessToken(Context context) {
        // Empty string when no token is stored, so callers test for emptiness, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ACCESS_TOKEN, "");
    }

    /** True when the field is not empty. */
    public static boolean checkText(EditText editText) {
        // Spaces alone count as empty because of trim.
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /** Shows the error on the field and returns false, the result of the failed check. */
    public static boolean setErrorFields(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
        // Always false, so a check can end with return setErrorFields(field, message).
        return false;
    }

    public static String maskCardNumber(String cardNumber) {
        String digits = cardNumber.replaceAll("\\D", "");
        // Strips non-digits, then keeps the last four: 4111 1111 1111 1234 gives **** **** ****
        // 1234; four or fewer digits come back unmasked.
        return digits.length() <= 4 ? digits : "**** **** **** " + digits.substring(digits.length() - 4);
    }

    /** Body of an authorize_net charge; the saved card, when given, is charged instead of the entered one. */
    public static JSONObject getJsonRequestAuthorizeNetPayment(Context context, String amount, String cardNumber, String expiry, String cvv,
                                                               int customerId, String email, String notes, boolean fromApp, CardDetail savedCard) {
        try {
            JSONObject history = new JSONObject();
            history.put("amount", amount);
            history.put("card_number", cardNumber);
            history.put("expiration_date", expiry);
            history.put("card_code", cvv);
            history.put("email", email);
            // With no saved card both profile ids are sent as empty strings next to the entered
            // card fields.
            history.put("profile_id", savedCard != null ? savedCard.getProfieId() : "");
            history.put("payment_profile_id", savedCard != null ? savedCard.getCustPaymentProfieId() : "");
            JSONObject body = new JSONObject();
            // Device id from the Constants.GCM_PREF preferences, empty when none is stored.
            body.put("device_id", context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, ""));
            body.put("customer_id", customerId);
            body.put("payment_history", history);
            body.put("payment_notes", notes);
            // payment_type is App only when fromApp is set, otherwise empty.
            body.put("payment_type", fromApp ? "App" : "");
            return body;
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null when a put fails, so callers must check before sending.
            return null;
        }
    }

    /** The payment type as the server names it: cash on delivery is "Cash". */
    public static String codToCash(Context context, String paymentType, boolean flag) {
        // Case-insensitive: cod gives Cash; any other value, including null, comes back unchanged.
        return "COD".equalsIgnoreCase(paymentType) ? "Cash" : paymentType;
    }

    /** Calls the company's number (from the company settings), or the given one if none is known. */
    public static void callCompany(Activity activity, String phone) {
        String number = PreferenceManager.getDefaultSharedPreferences(activity).getString("company_phone", "");
        if (TextUtils.isEmpty(number)) number = phone;
        // Without CALL_PHONE it only asks for the permission and returns, so the call needs
        // another tap once granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
            return;
        }
        // ACTION_CALL places the call directly rather than opening the dialer.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /** Display text of an address. */
    public static String getAddress(Address address, Context context) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getStreet(), address.getCity(), address.getState()}) {
            // Empty parts and the literal text null are skipped, with a comma and space only
            // between kept parts.
            if (!TextUtils.isEmpty(part) && !part.equalsIgnoreCase("null")) {
                if (text.length() > 0) text.append(", ");
                text.append(part);
            }
        }
        // The zip follows after a space: with street 12 Main St, city Springfield, an empty state
        // and zip 12345 the text is 12 Main St, Springfield 12345.
        if (!TextUtils.isEmpty(address.getZip())) text.append(" ").append(address.getZip());
        return text.toString();
    }

    public static String convert2DecimalPlace(float value) {
        // Locale.US keeps a dot as the decimal mark on any device; 3.456 gives 3.46.
        return String.format(Locale.US, "%.2f", value);
    }

    public static String convertTenthDecimalPlace(float value) {
        // One decimal under Locale.US: 2.25 gives 2.3.
        return String.format(Locale.US, "%.1f", value);
    }

    public static float roundOffThreeDecimalPlaces(float value) {
        // 1.23456 times 1000 is 1234.56, rounded to 1235, divided back gives 1.235.
        return Math.round(value * 1000f) / 1000f;
    }

    public static double roundOffTwoDecimalPlaces(float value) {
        // Works in double: 12.3456 times 100 is 1234.56, which rounds to 1235, giving 12.35.
        return Math.round(value * 100d) / 100d;
    }

    /** Two decimals with "," grouping, e.g. 1,263.15. */
    public static String getPriceInfraction(double value) {
        // Locale.US fixes the comma for grouping and the dot for decimals.
        return String.format(Locale.US, "%,.2f", value);
    }
}
