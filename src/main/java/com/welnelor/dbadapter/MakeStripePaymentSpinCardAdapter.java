/*
 * Adds one label per card at construction, brand then masked last four, so spinner position i
 * matches list index i; brand B with last four 4242 shows "B **** 4242".
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welnelor.Model.GetStripeCards.Datum;

import java.util.List;

/** Spinner of saved Stripe cards, in list order. */
public class MakeStripePaymentSpinCardAdapter extends ArrayAdapter<String> {

    public MakeStripePaymentSpinCardAdapter(Context context, List<Datum> cards) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        for (Datum card : cards) {
            add(card.getBrand() + " **** " + card.getLast4());
        }
    }
}
