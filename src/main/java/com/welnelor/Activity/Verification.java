/*
 * Collects a verification code, plus a password and its confirmation for an existing customer, and
 * posts them to the server as a "customer" object. The dialog is its own IServerRequest, so the
 * reply arrives in onReceived. The constructor shows the dialog at once, and onCreate wires the
 * Verify button. Only the account-created reply closes the dialog and opens LoginDialog; any other
 * reply is shown as a toast and the dialog stays open for another try.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the code sent to a new or existing customer. An existing customer also chooses a
 * password here. Once verified, the login dialog opens.
 */
public class Verification extends Dialog implements IServerRequest {
    private final Context context;
    private final String customerType;
    /**
     * Shown in the prompt and sent under the "email" key, whether it holds an email or a phone
     * number.
     */
    private final String emailOrPhone;
    private EditText etCode, etPassword, etConfirm;

    public Verification(Context context, String customerType, String emailOrPhone, Boolean isExisting) {
        super(context);
        this.context = context;
        this.customerType = customerType;
        this.emailOrPhone = emailOrPhone;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verification);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_verification_to)).setText("Enter the code sent to " + emailOrPhone);
        etCode = findViewById(R.id.et_verification_code);
        etPassword = findViewById(R.id.et_verification_password);
        etConfirm = findViewById(R.id.et_verification_confirm);
        // Only the "existing" type reveals the password fields, and verify tests the same value to
        // decide whether to send them.
        if (customerType.equals("existing")) {
            etPassword.setVisibility(View.VISIBLE);
            etConfirm.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_verify).setOnClickListener(view -> verify());
    }

    private void verify() {
        String code = etCode.getText().toString().trim();
        // A blank code stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(context, "Please enter the verification code");
            return;
        }
        try {
            JSONObject customer = new JSONObject();
            customer.put("email", emailOrPhone);
            customer.put("verification_code", code);
            customer.put("company_id", Constants.COMPANY_ID);
            if (customerType.equals("existing")) {
                customer.put("password", etPassword.getText().toString());
                customer.put("confirm_password", etConfirm.getText().toString());
            }
            // The body has the shape {"customer": {email, verification_code, company_id, and for
            // an existing customer password and confirm_password}}.
            new ServerRequest(context, "https://portal.fuelorders.example/api/v2/customers/verify", ServerType.ServerRequestType.POST,
                    new JSONObject().put("customer", customer), this, true, false).execute();
        } catch (JSONException e) {
            // If building the JSON fails, the stack trace is printed and no request goes out.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceived(String response) {
        String message = "";
        try {
            message = new JSONObject(response).optString("message");
        } catch (JSONException e) {
            // A reply that isn't JSON lands here, so the toast shows the check-connection text
            // instead of a server message.
            message = context.getString(R.string.check_connection);
        }
        Utils.showToast(context, message);
        // Success is detected by comparing the whole message, so this check depends on the
        // server's exact wording.
        if (message.equals("Your account has been successfully created. Please login.")) {
            dismiss();
            new LoginDialog(context);
        }
    }
}
