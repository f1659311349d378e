/*
 * POSTs the given JSON body to the zip_taxes endpoint with the access token and no progress
 * dialog; the callback receives the raw reply, "" on failure or the 422 text, on the main thread.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

import org.json.JSONObject;

/** Asks for the taxes and fees of an order. */
public class GetZipTaxes {
    private final Context context;
    private final IServerRequest callback;
    private final JSONObject body;

    public GetZipTaxes(Context context, IServerRequest callback, JSONObject body) {
        this.context = context;
        this.callback = callback;
        this.body = body;
    }

    public void getZipTaxesApi() {
        new ServerRequest(context, ServerRequest.COMPANY_URL + "/zip_taxes", ServerType.ServerRequestType.POST, body, callback, false, true).execute();
    }
}
