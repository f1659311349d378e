/*
 * Fetches the company record, copies chosen company_setting fields and the phone into default
 * preferences, replaces the stored fuel types, then notifies the home screen. getCompanySettings
 * sets "cust_off", shows the dialog and sends the request. On the reply it calls store, broadcasts
 * the stored offer title inside the app's own package and hands the reply to the callback. Only
 * when store reports a theme switch and a HomeFrag instance exists does it ask that instance to
 * change theme.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Activity.HomeFrag;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the company and stores its settings in the preferences and its fuel types, before the
 * reply goes on to the callback. While it works "cust_off" is set; the customer-offer title is then
 * broadcast to the home screen.
 */
public class GetCompanySettings {
    /** Preference key of each company_setting that the screens read. */
    private static final String[][] SETTINGS = {
            {"theme", "theme"}, {"cust_offer_title_", "cust_offer_title"},
            {"order_announcement_message", "order_announcement_message"}, {"payment_", "payment_gateway"},
            {"stripKey_", "stripe_publishable_key"}, {"gallon_liter", "gallon_liter"}, {"zip_code_message", "zip_code_message"},
            {"invoice_title_", "invoice_title"}, {"fuel_price_enabled_", "fuel_price_enabled"},
            {"gallon_fee_enabled", "gallon_fee_enabled"}, {"gallon_fee_amount", "gallon_fee_amount"},
            {"delivery_date_label", "delivery_date_label"}, {"order_invoice_title", "order_invoice_title"},
            {"invoice_note_enabled", "invoice_note_enabled"}};

    private final Context context;
    private final IServerRequest callback;
    private final ProgressDialog progress;

    public GetCompanySettings(Context context, boolean flag, IServerRequest callback, ProgressDialog progress, boolean flag2) {
        this.context = context;
        this.callback = callback;
        this.progress = progress;
    }

    public void getCompanySettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the flag is stored before the request starts.
        prefs.edit().putBoolean("cust_off", true).commit();
        if (progress != null) progress.show();
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL, null, null, response -> {
            if (progress != null && progress.isShowing()) progress.dismiss();
            // store runs before the broadcast, so the offer title read from prefs below is the new
            // one.
            boolean themeChanged = store(prefs, response);
            context.sendBroadcast(new Intent(HomeFrag.MyBroadcastCustOfferFromCompanySettingReceiver.ACTION)
                    .setPackage(context.getPackageName())
                    .putExtra("cust_offer", prefs.getString("cust_offer_title_", "")));
            callback.onReceived(response);
            // Runs after the callback, so the caller has seen the reply before the theme is
            // redrawn.
            if (themeChanged && HomeFrag.getInstance() != null) {
                HomeFrag.getInstance().changeTheme();
            }
        });
    }

    /** Stores the reply; true when the stored theme switched to or from "second". */
    private boolean store(SharedPreferences prefs, String response) {
        try {
            // Only these two lookups can throw, and they run before any edit, so a malformed reply
            // writes nothing and reports no theme change.
            JSONObject company = new JSONObject(response).getJSONObject("company");
            JSONObject setting = company.getJSONObject("company_setting");
            // Read before the commit below, so it holds the previous theme; e.g. stored "second"
            // and new "SECOND" gives no switch, while stored "" and new "second" gives one.
            boolean wasSecond = prefs.getString("theme", "").equalsIgnoreCase("second");
            SharedPreferences.Editor editor = prefs.edit();
            for (String[] key : SETTINGS) {
                // optString gives "" for a missing field, so an absent setting overwrites the old
                // value with "".
                editor.putString(key[0], setting.optString(key[1]));
            }
            editor.putString("company_phone", company.optString("phone"));
            editor.commit();

            // Stored fuel types are replaced only when the reply carries the array; otherwise they
            // stay as they were.
            if (company.optJSONArray("fuel_types") != null) {
                new FuelTypeDao(context).replaceFuelTypes(company.optJSONArray("fuel_types"));
            }
            return wasSecond != setting.optString("theme").equalsIgnoreCase("second");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
