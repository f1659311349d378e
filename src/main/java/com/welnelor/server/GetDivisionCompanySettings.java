/*
 * Fetches the division settings without a token, writes the same divisions array to both the
 * division and division-setting tables, then calls the optional callback with the raw reply.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;

import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.OnCompanySettingsReceived;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads the divisions and their settings and stores them before calling back. */
public class GetDivisionCompanySettings {
    private final Context context;
    private final OnCompanySettingsReceived callback;
    private final ProgressDialog progress;

    public GetDivisionCompanySettings(Context context, OnCompanySettingsReceived callback, ProgressDialog progress) {
        this.context = context;
        this.callback = callback;
        this.progress = progress;
    }

    public void getDivisionCompanySettings() {
        if (progress != null) progress.show();
        ServerRequest.send(context, ServerType.ServerRequestType.GET, ServerRequest.COMPANY_URL + "/division_settings", null, null, response -> {
            if (progress != null && progress.isShowing()) progress.dismiss();
            try {
                // If the reply has no divisions array, or a replace throws JSONException, the
                // remaining stores are skipped, but the callback below still runs.
                JSONArray divisions = new JSONObject(response).getJSONArray("divisions");
                new DivisionDao(context).replaceDivisions(divisions);
                new DivisionSettingDao(context).replaceSettings(divisions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null callback is allowed; the data is stored either way.
            if (callback != null) callback.settingsReceived(response);
        });
    }
}
