package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

/** What the delivery screens remember between steps of an order. */
public class SharedPrefDelivery {
    private static final String NAME = "delivery_pref";
    private static final String DIALOG_VALUE = "dialog_value";
    private static final String SAME_AS_BILLING = "same_as_billing";
    private static final String PREVIOUS_FORM = "previous_form";
    private static final String FUEL_CYLINDER_BOTH = "fuel_cylinder_both";
    private final SharedPreferences prefs;

    public SharedPrefDelivery(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void clearSharePrefDelivery() {
        prefs.edit().clear().apply();
    }

    public void setFuelCylinderBoth(String value) {
        prefs.edit().putString(FUEL_CYLINDER_BOTH, value).apply();
    }

    /** "yes" keeps the first address's saved selection. */
    public String getDiaogValue() {
        return prefs.getString(DIALOG_VALUE, "");
    }

    public boolean getIS_SAME_AS_BILLING_ADDRESS_CHECK() {
        return prefs.getBoolean(SAME_AS_BILLING, false);
    }

    /** True while a previous order is being placed again. */
    public boolean getIsPreviousFormForAddress() {
        return prefs.getBoolean(PREVIOUS_FORM, false);
    }
}
