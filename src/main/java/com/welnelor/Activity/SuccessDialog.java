/*
 * Shows a message in a dialog that can't be cancelled and reports the button that closed it to an
 * ISuccessDialog as a status string. The afterHours flag set at construction decides in onCreate
 * whether the action row or the lone OK button is visible. Every button goes through answer, which
 * dismisses the dialog before calling back.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnelor.callback.ISuccessDialog;
import com.welnelor.orderpropane.R;

/**
 * Tells that the order was placed, offering "add_more", "exit" and "phn" (call); or, as the
 * after-hours notice, shows the message with one OK ("ok").
 */
public class SuccessDialog extends Dialog {
    private final String message;
    private final ISuccessDialog callback;
    /**
     * When true, onCreate hides the action row and makes the OK button visible.
     */
    private final boolean afterHours;

    public SuccessDialog(Context context, String message, ISuccessDialog callback, boolean afterHours) {
        super(context);
        this.message = message;
        this.callback = callback;
        this.afterHours = afterHours;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success);
        // The back key and taps outside can't close it, so a button ends the dialog and the caller
        // gets a status.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_success_message)).setText(message);
        if (afterHours) {
            findViewById(R.id.ll_success_actions).setVisibility(View.GONE);
            findViewById(R.id.btn_success_ok).setVisibility(View.VISIBLE);
        }
        // Listeners are set on all four buttons in both modes; buttons that are hidden can't be
        // tapped.
        findViewById(R.id.btn_success_ok).setOnClickListener(view -> answer("ok"));
        findViewById(R.id.btn_add_more).setOnClickListener(view -> answer("add_more"));
        findViewById(R.id.btn_exit).setOnClickListener(view -> answer("exit"));
        findViewById(R.id.btn_call).setOnClickListener(view -> answer("phn"));
    }

    private void answer(String status) {
        // Dismissing first means the dialog is already gone when the caller reacts, for example by
        // opening another dialog.
        dismiss();
        callback.onSuccessCallback(status);
    }
}
