/*
 * Reads the propane_tank_owned_by setting through CompanySettingDao, splits its value on commas
 * and stores each non-blank owner under a numbered key, plus their count, in the default shared
 * preferences.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Model.CompanySettings;

/** Expands the stored drop-down settings into the preferences the forms read. */
public class UpdateDropDownSettings {
    private final Context context;

    public UpdateDropDownSettings(Context context) {
        this.context = context;
    }

    /** "Customer,Company," becomes tankOwned = 2, tankOwned_0 = Customer, tankOwned_1 = Company. */
    public void updateTankOwned() {
        CompanySettings settings = new CompanySettingDao(context).getComSettings("propane_tank_owned_by");
        if (settings == null || settings.getGetDropDownValue() == null) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int count = 0;
        for (String owner : settings.getGetDropDownValue().split(",")) {
            // Blank pieces, such as after a trailing comma, are skipped without raising count, so
            // keys run 0 to count-1 with no gaps.
            if (owner.trim().isEmpty()) continue;
            editor.putString("tankOwned_" + count, owner.trim());
            count++;
        }
        // Keys from an earlier, longer list are not removed, so readers must stop at tankOwned.
        editor.putInt("tankOwned", count);
        editor.commit();
    }
}
