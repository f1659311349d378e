package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import com.welnelor.callback.ISuccessDialog;

/** Tells that the order was placed, or the after-hours notice. */
public class SuccessDialog extends Dialog {
    public SuccessDialog(Context context, String message, ISuccessDialog callback, boolean afterHours) {
        super(context);
    }
}
