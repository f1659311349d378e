package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;

/** Log in with email or phone and password. */
public class LoginDialog extends Dialog {
    public LoginDialog(Context context) {
        super(context);
        show();
    }
}
