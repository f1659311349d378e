package com.welnelor.Model;

/**
 * Reply to the removal of a saved Stripe card.
 */
public class DeleteStripeCard {
    private String id;
    private boolean deleted;
}
