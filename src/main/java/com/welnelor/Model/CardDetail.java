/*
 * Gson maps a saved card's server keys onto these fields; only the account id and the selection
 * flag have setters.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A saved card of the card_connect or authorize_net gateway.
 */
public class CardDetail {
    /**
     * The keys acctid, profileid and payment_profile_id fill the account, profile and
     * payment-profile ids.
     */
    @SerializedName("acctid")
    private String accountId;
    @SerializedName("profileid")
    private String profieId;
    @SerializedName("payment_profile_id")
    private String custPaymentProfieId;
    private String last4;
    /**
     * The card's selection state; it has no annotation, so it stays false unless set through
     * setIsSelect or by a key named isSelect.
     */
    private boolean isSelect;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProfieId() {
        return profieId;
    }

    public String getCustPaymentProfieId() {
        return custPaymentProfieId;
    }

    public String getLast4() {
        return last4;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
