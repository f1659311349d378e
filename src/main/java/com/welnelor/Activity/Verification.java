package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;

/** Asks for the verification code sent to a new or existing customer. */
public class Verification extends Dialog {
    public Verification(Context context, String customerType, String emailOrPhone, Boolean isExisting) {
        super(context);
        show();
    }
}
