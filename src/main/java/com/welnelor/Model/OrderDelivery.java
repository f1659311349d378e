/*
 * Holds a whole order mapped to JSON keys by Gson: a list of Address entries with their tanks or
 * cylinders, contact and billing details, payment fields and the discount and invoice figures.
 * Parsing.getOrderDelivery deserializes it from an order object and then copies other_fee in by
 * hand, because that field is transient and Gson skips it. With a default Gson such as Parsing's,
 * fields left null are dropped when serializing while fields that start as an empty string are
 * always written, so these initial values decide which keys appear.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * An order: its addresses with their tanks or cylinders, the delivery details and the invoice figures.
 */
public class OrderDelivery {
    /**
     * Read from the key id; stays 0 when the JSON has none.
     */
    private int id;
    @SerializedName("addresses")
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    @SerializedName("reference_type")
    private String referenceType = "FuelTank";
    @SerializedName(value = "amount", alternate = {"coupon_type"})
    private String amount = "";
    @SerializedName("payment_type")
    private String paymentType = "";
    @SerializedName("delivery_day")
    private String deliveryDay;
    @SerializedName("delivery_date_label")
    private String deliveryDateLabel;
    @SerializedName("user_name")
    private String userName = "";
    @SerializedName("user_email")
    private String userEmail;
    private String phone = "";
    @SerializedName("user_company_name")
    private String userCompanyName;
    @SerializedName("tank_pipe_info")
    private String tankPipeInfo;
    @SerializedName("tank_fill_location")
    private String tankFillLocation = "";
    @SerializedName("tank_type")
    private String tankType;
    @SerializedName("order_note")
    private String orderNote = "";
    /**
     * The billing fields start null and are left out of Gson output until set.
     */
    @SerializedName("billing_street_address")
    private String billingStreetAddress;
    @SerializedName("billing_city")
    private String billingCity;
    @SerializedName("billing_state")
    private String billingState;
    @SerializedName("billing_zip")
    private String billingZip;
    /**
     * Transient, so Gson neither reads nor writes it; it is null until setOtherFee is called, as
     * Parsing.getOrderDelivery does with other_fee.
     */
    private transient JSONObject otherFee;
    @SerializedName("payment_status")
    private String paymentStatus;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("ret_ref")
    private String retRef;
    /**
     * Kept as the string the reply gives, as on Customer; no arithmetic is done on it in this
     * class.
     */
    @SerializedName("price_differential")
    private String priceDifferential;
    /**
     * discount and specialDiscount are separate string fields; nothing here combines them.
     */
    private String discount;
    @SerializedName("special_discount")
    private String specialDiscount;
    @SerializedName("coupon_id")
    private int couponId;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("percentage_value")
    private String percentageValue;
    @SerializedName("order_invoice")
    private String orderInvoice;
    /**
     * Kept as text, so checks on it must compare strings, not booleans.
     */
    @SerializedName("order_invoice_enabled")
    private String orderInvoiceEnabled;
    /**
     * The business-hours fee name and value both stay strings as the reply gives them.
     */
    @SerializedName("business_hours_fee_name")
    private String businessHoursFeeName;
    @SerializedName("business_hours_fee_value")
    private String businessHoursFeeValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the held list itself, so adding to or removing from it changes this order.
     */
    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Keeps the given list reference; passing null makes getAddressArrayList return null.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDeliveryDay() {
        return deliveryDay;
    }

    public void setDeliveryDay(String deliveryDay) {
        this.deliveryDay = deliveryDay;
    }

    public String getDeliveryDateLabel() {
        return deliveryDateLabel;
    }

    public void setDeliveryDateLabel(String deliveryDateLabel) {
        this.deliveryDateLabel = deliveryDateLabel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public void setUserCompanyName(String userCompanyName) {
        this.userCompanyName = userCompanyName;
    }

    public String getTankPipeInfo() {
        return tankPipeInfo;
    }

    public void setTankPipeInfo(String tankPipeInfo) {
        this.tankPipeInfo = tankPipeInfo;
    }

    public String getTankFillLocation() {
        return tankFillLocation;
    }

    public void setTankFillLocation(String tankFillLocation) {
        this.tankFillLocation = tankFillLocation;
    }

    public String getTankType() {
        return tankType;
    }

    public void setTankType(String tankType) {
        this.tankType = tankType;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public void setBillingStreetAddress(String billingStreetAddress) {
        this.billingStreetAddress = billingStreetAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    /**
     * Null unless setOtherFee was called, since Gson never fills this field.
     */
    public JSONObject getOtherFee() {
        return otherFee;
    }

    /**
     * Stores the reference without copying, so later changes to that JSONObject show here.
     */
    public void setOtherFee(JSONObject otherFee) {
        this.otherFee = otherFee;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRetRef() {
        return retRef;
    }

    public void setRetRef(String retRef) {
        this.retRef = retRef;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(String priceDifferential) {
        this.priceDifferential = priceDifferential;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSpecialDiscount() {
        return specialDiscount;
    }

    public void setSpecialDiscount(String specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getPercentageValue() {
        return percentageValue;
    }

    public void setPercentageValue(String percentageValue) {
        this.percentageValue = percentageValue;
    }

    public String getOrderInvoice() {
        return orderInvoice;
    }

    public void setOrderInvoice(String orderInvoice) {
        this.orderInvoice = orderInvoice;
    }

    public String getOrderInvoiceEnabled() {
        return orderInvoiceEnabled;
    }

    public void setOrderInvoiceEnabled(String orderInvoiceEnabled) {
        this.orderInvoiceEnabled = orderInvoiceEnabled;
    }

    public String getBusinessHoursFeeName() {
        return businessHoursFeeName;
    }

    public void setBusinessHoursFeeName(String businessHoursFeeName) {
        this.businessHoursFeeName = businessHoursFeeName;
    }

    public String getBusinessHoursFeeValue() {
        return businessHoursFeeValue;
    }

    public void setBusinessHoursFeeValue(String businessHoursFeeValue) {
        this.businessHoursFeeValue = businessHoursFeeValue;
    }
}
