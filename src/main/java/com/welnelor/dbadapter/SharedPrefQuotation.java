package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

/** The store of quotation drafts; the home screen opens it. */
public class SharedPrefQuotation {
    private final SharedPreferences prefs;

    public SharedPrefQuotation(Context context) {
        prefs = context.getSharedPreferences("quotation_pref", Context.MODE_PRIVATE);
    }
}
