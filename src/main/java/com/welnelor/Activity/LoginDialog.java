/*
 * Logs a customer in with email or phone and a password, then sets up the session from the reply.
 * login checks that both fields are filled and posts them with the company id. onReceived stores
 * the customer, the token and the raw reply, dismisses the dialog and tells the home screen and
 * the activity to refresh. The sign-up link swaps this dialog for SignUpDialog.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetDivisionCompanySettings;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with email or phone and password. A login stores the customer and the token, loads
 * the division settings and refreshes the home screen; new customers can open the sign-up form.
 */
public class LoginDialog extends Dialog implements IServerRequest {
    /**
     * The key under which the raw login reply is kept; CustomerProfileFrag reads it to prefill its
     * address form.
     */
    static final String LOGIN_REPLY = "login_reply";
    /**
     * Kept so that toasts and the later steps can use it after the dialog is dismissed.
     */
    private final Context context;
    private EditText etEmail, etPassword;

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
        // Showing from the constructor makes Dialog run onCreate, so callers only need to
        // construct it.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        etEmail = findViewById(R.id.et_login_email);
        etPassword = findViewById(R.id.et_login_password);
        Button btnLogin = findViewById(R.id.btn_login);
        TextView tvSignUp = findViewById(R.id.tv_sign_up);
        btnLogin.setOnClickListener(view -> login());
        tvSignUp.setOnClickListener(view -> {
            // This dialog closes before the sign-up form opens, so the two are never shown
            // together.
            dismiss();
            new SignUpDialog(context, false, null);
        });
    }

    private void login() {
        String email = etEmail.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so surrounding spaces are sent as typed.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Utils.showToast(context, "Please enter your email or phone number");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(context, "Please enter your password");
            return;
        }
        try {
            JSONObject customer = new JSONObject();
            customer.put("email", email);
            customer.put("password", password);
            // The body nests email, password and company id under a single "customer" key.
            customer.put("company_id", Constants.COMPANY_ID);
            JSONObject body = new JSONObject().put("customer", customer);
            new ServerRequest(context, "https://portal.fuelorders.example/api/v2/customers/sign_in",
                    ServerType.ServerRequestType.POST, body, this, true, false).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceived(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // A reply without a token counts as a failed login; its message is shown and the
            // dialog stays open.
            if (!reply.has("access_token")) {
                Utils.showToast(context, reply.optString("message"));
                return;
            }
            // The customer is stored before the refresh calls below, and HomeActivity's refresh
            // reads it back.
            new CustomerDao(context).insertCustomer(reply.getJSONObject("customer"));
            Utils.putAcessToken(reply.getString("access_token"), context);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LOGIN_REPLY, response).apply();
            dismiss();
            Utils.showToast(context, reply.optString("message"));
            // Division settings are requested before the screens refresh, with HomeFrag as their
            // callback.
            new GetDivisionCompanySettings(context, HomeFrag.getInstance(), null).getDivisionCompanySettings();
            if (HomeFrag.getInstance() != null) {
                HomeFrag.getInstance().setUser();
            }
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setUser();
            }
        } catch (JSONException e) {
            // A reply that isn't JSON, or a token reply without a customer object, shows the
            // connection message.
            Utils.showToast(context, context.getString(R.string.check_connection));
        }
    }
}
