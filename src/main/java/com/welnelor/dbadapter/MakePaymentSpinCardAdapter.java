/*
 * Adds one label per card at construction, so spinner position i matches cards index i; a card
 * whose last four are 1111 shows "**** 1111".
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welnelor.Model.CardDetail;

import java.util.ArrayList;

/** Spinner of saved card_connect cards, in list order. */
public class MakePaymentSpinCardAdapter extends ArrayAdapter<String> {

    public MakePaymentSpinCardAdapter(Context context, ArrayList<CardDetail> cards) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        for (CardDetail card : cards) {
            add("**** " + card.getLast4());
        }
    }
}
