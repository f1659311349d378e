package com.welnelor.Model.GetStripeCards;

import java.util.List;

/**
 * The list of saved Stripe cards.
 */
public class GetStripeCardsList {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
