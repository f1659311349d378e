/*
 * Fetches the signed-in customer's delivery addresses with the access token, showing an optional
 * progress dialog only when asked. The stored addresses are replaced only when the reply parses as
 * a JSON array, and the raw reply then goes to the callback in every case.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;

import org.json.JSONArray;
import org.json.JSONException;

/** Loads the customer's delivery addresses, a JSON array, and keeps them in AddressDao. */
public class GetAllAddresses {
    private final Context context;
    private final IAddressApiRequest callback;
    private final ProgressDialog progress;
    private final boolean showProgress;

    public GetAllAddresses(Context context, IAddressApiRequest callback, ProgressDialog progress, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.progress = progress;
        this.showProgress = showProgress;
    }

    public void GetAllAddressesApi() {
        if (showProgress && progress != null) progress.show();
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL + "/delivery_addresses", null,
                Utils.getAccessToken(context), response -> {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    // An empty reply or a JSON object body skips the replace, so the stored
                    // addresses are kept.
                    if (response.startsWith("[")) {
                        try {
                            new AddressDao(context).replaceAddresses(new JSONArray(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs even when parsing failed or was skipped, so the caller must check the
                    // reply itself.
                    callback.onAddressReceived(response);
                });
    }
}
