/*
 * Builds org.json bodies for order submission and coupon requests. getRequestForOrder copies the
 * order's fields into flat keys and calls address for each delivery address; that method nests the
 * address's fuel tanks and cylinders as arrays. Strings pass through text so that a null value
 * still yields its key. Both public builders catch JSONException themselves and return whatever
 * was filled before the failure.
 */
package com.welnelor.server;

import android.content.Context;

import com.welnelor.Model.Address;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Bodies of the order and coupon requests. */
public class CreateRequest {

    public static JSONObject getRequestForOrder(Context context, OrderDelivery order) {
        JSONObject body = new JSONObject();
        try {
            // Android's JSONObject.put drops the key for a null value, so text turns null into ""
            // to keep every key present.
            body.put("reference_type", text(order.getReferenceType()));
            body.put("payment_type", text(Utils.codToCash(context, order.getPaymentType(), false)));
            body.put("payment_status", text(order.getPaymentStatus()));
            body.put("order_id", text(order.getOrderId()));
            body.put("ret_ref", text(order.getRetRef()));
            body.put("delivery_day", text(order.getDeliveryDay()));
            body.put("delivery_date_label", text(order.getDeliveryDateLabel()));
            body.put("user_name", text(order.getUserName()));
            body.put("user_email", text(order.getUserEmail()));
            body.put("phone", text(order.getPhone()));
            body.put("user_company_name", text(order.getUserCompanyName()));
            body.put("tank_pipe_info", text(order.getTankPipeInfo()));
            body.put("tank_fill_location", text(order.getTankFillLocation()));
            body.put("tank_type", text(order.getTankType()));
            body.put("order_note", text(order.getOrderNote()));
            body.put("billing_street_address", text(order.getBillingStreetAddress()));
            body.put("billing_city", text(order.getBillingCity()));
            body.put("billing_state", text(order.getBillingState()));
            body.put("billing_zip", text(order.getBillingZip()));
            body.put("coupon_id", order.getCouponId());
            body.put("coupon_code", text(order.getCouponCode()));
            // At submission the amount field holds the coupon's type.
            body.put("coupon_type", text(order.getAmount()));
            body.put("percentage_value", text(order.getPercentageValue()));
            body.put("discount", text(order.getDiscount()));
            body.put("special_discount", text(order.getSpecialDiscount()));
            body.put("price_differential", text(order.getPriceDifferential()));
            body.put("business_hours_fee_name", text(order.getBusinessHoursFeeName()));
            body.put("business_hours_fee_value", text(order.getBusinessHoursFeeValue()));
            JSONObject otherFee = new JSONObject();
            // When there is no other fee, the key still goes out, holding an empty object.
            if (order.getOtherFee() != null) {
                for (Iterator<String> keys = order.getOtherFee().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are re-read as numbers: "5" becomes 5.0, and an entry that cannot be
                    // read as a number becomes 0.
                    otherFee.put(key, order.getOtherFee().optDouble(key, 0));
                }
            }
            body.put("other_fee", otherFee);
            body.put("order_invoice", text(order.getOrderInvoice()));
            body.put("order_invoice_enabled", text(order.getOrderInvoiceEnabled()));
            JSONArray addresses = new JSONArray();
            // Addresses keep their list order; each becomes one object built by address.
            for (Address address : order.getAddressArrayList()) {
                addresses.put(address(address));
            }
            body.put("addresses", addresses);
        } catch (JSONException e) {
            // Only logs; the body is returned with the keys that were put before the failure.
            e.printStackTrace();
        }
        // The returned object is never null; it is filled as far as the puts got.
        return body;
    }

    /**
     * Throws JSONException up to getRequestForOrder, which catches it for the whole order.
     */
    private static JSONObject address(Address address) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("address_id", address.getId());
        item.put("division_id", address.getDivisionId());
        item.put("street", text(address.getStreet()));
        item.put("city", text(address.getCity()));
        item.put("state", text(address.getState()));
        item.put("county", text(address.getCounty()));
        item.put("zip_code", text(address.getZip()));
        item.put("address_type", text(address.getAddressType()));
        item.put("county_tax", text(address.getCountyTax()));
        item.put("city_tax", text(address.getCityTax()));
        item.put("state_tax", text(address.getStateTax()));
        item.put("sales_tax", text(address.getSalesTax()));
        item.put("delivery_tax", text(address.getAddressDeliveryTax()));
        JSONArray tanks = new JSONArray();
        // One object per fuel tank, in list order, nested under fuel_tanks.
        for (FuelTank tank : address.getFuelTypesArrayList()) {
            JSONObject line = new JSONObject();
            // A tank with no id, given as null or as the string "null", is sent as 0; "12" is sent
            // as 12.
            line.put("fuel_tank_id", tank.getId() == null || tank.getId().equals("null") ? 0 : Integer.parseInt(tank.getId()));
            line.put("fuel_type_id", tank.getFuelTypeId());
            line.put("tank_size", text(tank.getTankSize()));
            line.put("tank_owned_by", text(tank.getTankOwnedBy()));
            line.put("reading_value", text(tank.getReadingValue()));
            line.put("tank_gauge", text(tank.getTankGauge()));
            line.put("quantity", text(tank.getQuantity()));
            // Every "$" is removed, so "$45.50" goes out as "45.50".
            line.put("estimate_cost", text(tank.getEstimateCost()).replace("$", ""));
            // total, fuel_additive and out_of_fuel are put as their getters return them, not
            // through text.
            line.put("total", tank.getTotal());
            line.put("fuel_additive", tank.isFeeAdditive());
            line.put("out_of_fuel", tank.isOutOfFuel());
            tanks.put(line);
        }
        item.put("fuel_tanks", tanks);
        JSONArray cylinders = new JSONArray();
        // Cylinders keep their list order under tank_cylinders; each id goes out unconverted,
        // unlike fuel_tank_id.
        for (TankCylinder cylinder : address.getTankCylinderArrayList()) {
            JSONObject line = new JSONObject();
            line.put("id", cylinder.getId());
            line.put("tank_size", text(cylinder.getTankSize()));
            line.put("quantity", text(cylinder.getQuantity()));
            line.put("fuel_type_price", text(cylinder.getFuelTypePrice()));
            cylinders.put(line);
        }
        item.put("tank_cylinders", cylinders);
        return item;
    }

    /**
     * amount and couponCode skip text, so if either is null its key is left out.
     */
    public static JSONObject getRequestForCoupon(Context context, String amount, String couponCode, int couponId, float gallons) {
        JSONObject body = new JSONObject();
        try {
            body.put("coupon_id", couponId);
            body.put("code", couponCode);
            body.put("amount", amount);
            // gallons widens to double; a NaN or infinite value throws JSONException, which leaves
            // the body with only the first three keys.
            body.put("gallons", gallons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private static String text(String value) {
        // Returns the value as it is unless it is null.
        return value == null ? "" : value;
    }
}
