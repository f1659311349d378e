/*
 * Robolectric tests of coupons against the test backend. They check that the home tile lists the
 * seeded offers and that picking a coupon on the invoice updates the discount and totals. A later
 * pick replaces the earlier one, and the placed order carries it. An invoice built with a coupon
 * argument applies it at once. A per-gallon coupon counts only its listed fuels, and a refused
 * coupon shows a toast.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnelor.AppTestBase;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits first for the list view and then for its adapter, since both appear after asynchronous
     * loads.
     */
    private ListView coupons() {
        waitUntil(() -> activity.findViewById(R.id.lv_coupons) != null);
        ListView list = activity.findViewById(R.id.lv_coupons);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the coupon list from the invoice and picks the coupon with that code. */
    private void apply(String code) {
        activity.findViewById(R.id.tv_apply_coupon).performClick();
        ListView list = coupons();
        // Matches on the code plus a space, so a code that is a prefix of another can't pick the
        // wrong row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(code + " ")) {
                list.performItemClick(null, i, i);
                // Returns once the discount row is shown; the caller waits for the exact amount.
                waitUntil(() -> activity.findViewById(R.id.tv_discount) != null && activity.findViewById(R.id.tv_discount).isShown());
                return;
            }
        }
        // Reaching this means the backend did not list the coupon.
        throw new AssertionError(code + " not listed");
    }

    @Test
    public void couponTileListsTheOffers() {
        start();
        loginPat();
        home(R.id.ll_my_coupons).performClick();
        ListView list = coupons();
        assertEquals(2, list.getAdapter().getCount());
        // Each row is the code, two spaces, the discount, two spaces, then the reference type in
        // brackets.
        assertEquals("SAVE10  10% off  (Fuel)", list.getAdapter().getItem(0));
        assertEquals("CYL5  $5.00 off  (Cylinder)", list.getAdapter().getItem(1));
    }

    @Test
    public void secondCouponReplacesTheFirstAndTheOrderCarriesIt() {
        openInvoice(0, null);
        assertEquals("$698.00", text(R.id.tv_total_amount));
        apply("SAVE10");
        // -$38.30 is 10% of $383.00, less than the whole $698.00, and $698.00 - $38.30 = $659.70.
        waitUntil(() -> text(R.id.tv_discount).equals("-$38.30"));
        assertEquals("$659.70", text(R.id.tv_total_amount));
        assertEquals("$344.70", text(R.id.tv_balance_due));
        assertEquals(activity.getString(R.string.applied_coupon), text(R.id.tv_apply_coupon));

        // A second coupon replaces the first rather than stacking: the total is $698.00 - $5.00,
        // not minus both discounts.
        apply("CYL5");
        waitUntil(() -> text(R.id.tv_discount).equals("-$5.00"));
        assertEquals("$693.00", text(R.id.tv_total_amount));
        // Balance due now equals the total, whereas with SAVE10 it was $315.00 lower.
        assertEquals("$693.00", text(R.id.tv_balance_due));

        activity.findViewById(R.id.btn_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button places the order; the backend records its JSON in
        // orders.
        waitUntil(() -> !backend.orders.isEmpty());
        JsonObject order = backend.orders.get(0);
        // The order keeps only the last coupon's id and code, and the $693.00 total.
        assertEquals(42, order.get("coupon_id").getAsInt());
        assertEquals("CYL5", order.get("coupon_code").getAsString());
        assertEquals("693.00", order.get("total").getAsString());
    }

    @Test
    public void invoiceOpenedWithACouponAppliesIt() throws Exception {
        openInvoice(0, null);
        Bundle arguments = new Bundle(activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments());
        // Passes the first seeded coupon as JSON under CouponFrag.DISCOUNT_VALUE, alongside the
        // arguments of the invoice already open.
        arguments.putString(CouponFrag.DISCOUNT_VALUE, backend.seed.getAsJsonArray("coupons").get(0).toString());
        PreviewOrderPaymentInvoiceFrag invoice = new PreviewOrderPaymentInvoiceFrag(new JSONObject(backend.priceZone(21).toString()));
        invoice.setArguments(arguments);
        Utils.navigateFrag(activity, invoice);
        // Applying the coupon on open gives the same -$38.30 and $659.70 as the manual pick in the
        // test above.
        waitUntil(() -> invoice.getView() != null && text(R.id.tv_discount).equals("-$38.30"));
        assertEquals("$659.70", text(R.id.tv_total_amount));
    }

    @Test
    public void perGallonCouponCountsOnlyItsFuelsAndARefusedCouponShowsWhy() {
        // The added coupon takes $0.10 per gallon and is limited by fuel_type_ids to fuel 32.
        backend.seed.getAsJsonArray("coupons").add(JsonParser.parseString("{\"id\":43,\"company_id\":12,\"coupon_code\":\"OIL10\","
                + "\"type\":\"amount_per_gallon\",\"discount\":\"0.10\",\"fuel_type_ids\":\"32,\",\"reference_type\":\"Fuel\",\"expires_on\":\"2099-12-31\"}"));
        openInvoice(0, null);
        assertEquals("$698.00", text(R.id.tv_total_amount));
        apply("OIL10");
        // The discount is only -$10.00 because only fuel 32's gallons count toward it.
        waitUntil(() -> text(R.id.tv_discount).equals("-$10.00"));
        assertEquals("$688.00", text(R.id.tv_total_amount));

        activity.findViewById(R.id.tv_apply_coupon).performClick();
        ListView list = coupons();
        // The expiry moves into the past after the list is shown, so the row is still offered and
        // the refusal comes when it is picked.
        backend.seed.getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("expires_on", "2020-01-01");
        list.performItemClick(null, 0, 0);
        waitUntil(() -> "Coupon is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }
}
