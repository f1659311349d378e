package com.welnelor.server;

import android.content.Context;

import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;

/** Loads the address data (states, address types, vehicle tanks). */
public class GetAddressVehicalData {
    private final Context context;
    private final IServerRequest callback;
    private final IAddressApiRequest addressCallback;

    public GetAddressVehicalData(Context context, boolean flag, IServerRequest callback, IAddressApiRequest addressCallback, boolean flag2) {
        this.context = context;
        this.callback = callback;
        this.addressCallback = addressCallback;
    }

    /** The reply goes to onReceived, then onAddressReceived tells that the data has come. */
    public void getAddressVehicalApi() {
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL + "/address_data", null, null, response -> {
            callback.onReceived(response);
            addressCallback.onAddressReceived(response);
        });
    }
}
