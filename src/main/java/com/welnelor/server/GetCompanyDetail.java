/*
 * Requests the company record without a token or progress dialog and hands the callback straight
 * to ServerRequest.send, so the raw reply, "" on failure or the 422 text, arrives on the main
 * thread unchanged.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;

/** Loads the company and hands the reply on as it is. */
public class GetCompanyDetail {
    private final Context context;
    private final IServerRequest callback;

    public GetCompanyDetail(Context context, boolean flag, IServerRequest callback, IAddressApiRequest addressCallback, boolean flag2) {
        this.context = context;
        this.callback = callback;
    }

    public void getCompanyDetailApi() {
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL, null, null, callback);
    }
}
