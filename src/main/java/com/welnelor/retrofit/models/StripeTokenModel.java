package com.welnelor.retrofit.models;

/** Body that saves the card of a Stripe token. */
public class StripeTokenModel {
    private final String token;

    public StripeTokenModel(String stripeTokenId) {
        this.token = stripeTokenId;
    }
}
