package com.welnelor.retrofit.models;

/** Body of a saved Stripe card's removal. */
public class DeleteStripeModel {
    private final String id;

    public DeleteStripeModel(String cardId) {
        this.id = cardId;
    }
}
