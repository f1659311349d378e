/*
 * Fetches the order-fuel data through a ServerRequest instance, so the token is sent and a
 * progress dialog appears when asked. It replaces the fuel types and the proportional, range,
 * vehicle-tank and propane-cylinder tables before the callback gets the raw reply.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads today's fuel prices and pricing tables and stores them before calling back. */
public class GetOrderFuel {
    private final Context context;
    private final IServerRequest callback;
    private final boolean showProgress;

    public GetOrderFuel(Context context, IServerRequest callback, boolean showProgress, boolean flag, Object unused) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    public void getOrderFuelApi() {
        new ServerRequest(context, ServerRequest.COMPANY_URL + "/order_fuel", ServerType.ServerRequestType.GET, null, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                // The five tables are replaced together only when fuel_types is present; otherwise
                // every stored table stays as it was.
                if (reply.has("fuel_types")) {
                    new FuelTypeDao(context).replaceFuelTypes(reply.getJSONArray("fuel_types"));
                    // optJSONArray returns null for a missing key, and that null is what the DAO
                    // then receives.
                    new PropotionalPriceDao(context).replacePrices(reply.optJSONArray("proportional_prices"));
                    new RangeFuelPriceDao(context).replacePrices(reply.optJSONArray("range_prices"));
                    new VehicleSizeDao(context).replaceVehicles(reply.optJSONArray("vehicle_tanks"));
                    new PropaneCylinderDao(context).replaceCylinders(reply.optJSONArray("propane_cylinders"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called after the stores, so readers in the callback see the new tables; it is also
            // called after a parse failure.
            callback.onReceived(response);
        }, showProgress, true).execute();
    }
}
