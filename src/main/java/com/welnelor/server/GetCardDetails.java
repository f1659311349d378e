/*
 * Fetches the customer's saved cards for one payment type with the access token, dismisses the
 * dialog, and passes the raw reply to the callback on the main thread.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;

/** Loads the saved cards of a card_connect or authorize_net customer. */
public class GetCardDetails {
    private final Context context;
    private final IServerRequest callback;
    private final ProgressDialog progress;
    private final String paymentType;

    public GetCardDetails(Context context, IServerRequest callback, ProgressDialog progress, String paymentType) {
        this.context = context;
        this.callback = callback;
        this.progress = progress;
        this.paymentType = paymentType;
    }

    public void GetCardDetailsApi() {
        // There is no show flag here, so any non-null dialog is shown.
        if (progress != null) progress.show();
        // paymentType is appended as it is, so it must already be a valid query value.
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL + "/payments/cards?payment_type=" + paymentType, null,
                Utils.getAccessToken(context), response -> {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    callback.onReceived(response);
                });
    }
}
