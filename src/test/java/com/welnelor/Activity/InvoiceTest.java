/*
 * Opens the preview invoice for orders built by AppTestBase and checks its lines, taxes, fees and
 * totals, then submits a cash order and reopens it read-only. Business hours for price zone 21 are
 * edited in the backend before the invoice is opened, so the delivery fees depend on today's
 * weekday and the current time. Two tests break the tax request and check that its progress dialog
 * closes.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.welnelor.AppTestBase;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InvoiceTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String today() {
        // Gives today's date in MM-dd-yyyy form; it is passed to openInvoice as the delivery date
        // so the same-day and closed-day fees apply.
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date());
    }

    /** Marks today closed in Portland's zone, with today's hours from start to end. */
    private void closeToday(String start, String end) {
        // The weekday is named in the default locale and lower-cased, so on a Monday in an English
        // locale the keys written are monday_closed, monday_start and monday_end.
        String day = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()).toLowerCase();
        JsonObject hours = backend.priceZone(21).getAsJsonObject("business_hours");
        hours.addProperty(day + "_closed", "true");
        hours.addProperty(day + "_start", start);
        hours.addProperty(day + "_end", end);
    }

    private void submitAndConfirm() {
        // Pressing pay opens a confirmation AlertDialog, whose positive button submits the order.
        activity.findViewById(R.id.btn_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void invoiceShowsTheOrderTaxesDiscountAndTotals() {
        openInvoice(0, null);
        String screen = screen();
        assertTrue(screen, screen.contains("Invoice\n"));
        assertTrue(screen, screen.contains("Pat Lee\n"));
        assertTrue(screen, screen.contains("100 Main St, Portland, OR 97201\n"));
        // Each fuel row is the name followed by four indented values, one per line; the last is
        // the line amount, and the two lines add up to $385.00 + $315.00 = $700.00.
        assertTrue(screen, screen.contains("Propane\n  Yes\n  500\n  150\n  $385.00\n"));
        assertTrue(screen, screen.contains("Heating Oil\n  No\n  250\n  100\n  $315.00\n"));
        assertEquals("$700.00", text(R.id.tv_total_cost));
        assertEquals("$7.00", text(R.id.tv_county_tax));
        assertEquals("$3.50", text(R.id.tv_city_tax));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_state).getVisibility());
        assertEquals("-$12.50", text(R.id.tv_special_discount));
        // Worked total: 700.00 + 7.00 county + 3.50 city minus the 12.50 discount = 698.00, with
        // no state tax since that row is hidden.
        assertEquals("$698.00", text(R.id.tv_total_amount));
        assertEquals("$698.00", text(R.id.tv_balance_due));
    }

    @Test
    public void estimateAndLitersVariantsShowTheirLabels() {
        // An EstimateGallon title together with Liters switches the invoice to an estimate
        // measured in liters.
        backend.company.getAsJsonObject("company_setting").addProperty("invoice_title", "EstimateGallon");
        backend.company.getAsJsonObject("company_setting").addProperty("gallon_liter", "Liters");
        openInvoice(1, null);
        assertEquals("Estimate", text(R.id.tv_title));
        assertEquals(activity.getString(R.string.estimate_liters), text(R.id.tv_cost_name));
        // In the estimate, the total cost shows a volume, 250.00 ltr., and the money total row is
        // hidden.
        assertEquals("250.00 ltr.", text(R.id.tv_total_cost));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_total).getVisibility());
        // Order index 1 is paid by cheque.
        assertEquals(activity.getString(R.string.payment_type_cheque), text(R.id.tv_payment_type));
        assertEquals(activity.getString(R.string.select_state_tex), text(R.id.tv_state_text));
        assertEquals("Discount/Liter ($0.05)", text(R.id.tv_special_discount_type));
    }

    @Test
    public void closedDayWithinHoursAddsRegularFeeAndSameDayFee() {
        // A window from 00:00 AM to 23:59 PM keeps the current time within hours on a closed day.
        closeToday("00:00 AM", "23:59 PM");
        openInvoice(0, today());
        String screen = screen();
        assertTrue(screen, screen.contains("Same Day Delivery Fee\n  $25.00\n"));
        assertTrue(screen, screen.contains("Weekend Delivery Fee\n  $15.00\n"));
        // Worked total: 698.00 + 25.00 same-day fee + 15.00 weekend fee = 738.00.
        assertEquals("$738.00", text(R.id.tv_total_amount));
    }

    @Test
    public void zoneWithoutBusinessHoursDrawsTheInvoice() {
        // With the zone's business_hours removed, no fee rows are added and the total stays at the
        // plain 698.00.
        backend.priceZone(21).remove("business_hours");
        openInvoice(0, null);
        assertEquals("$698.00", text(R.id.tv_total_amount));
    }

    @Test
    public void emptyBusinessHoursFeeCountsAsZero() {
        closeToday("00:00 AM", "23:59 PM");
        backend.priceZone(21).getAsJsonObject("business_hours").getAsJsonObject("fuel_delivery_fee").addProperty("regular_hour_fee", "");
        openInvoice(0, today());
        assertTrue(screen().contains("Weekend Delivery Fee\n  $0.00\n"));
        // Only the same-day fee remains: 698.00 + 25.00 + 0.00 = 723.00.
        assertEquals("$723.00", text(R.id.tv_total_amount));
    }

    @Test
    public void invoiceOpensWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the finally block puts the old default
        // back so later tests see their usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            openInvoice(0, null);
            assertEquals("$698.00", text(R.id.tv_total_amount));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Previews the filled order and waits for that toast; the progress dialog must be gone. */
    private void previewFailsWith(String toast) {
        activity.findViewById(R.id.btn_preview).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
    }

    @Test
    public void taxRequestWithoutReplyClosesTheProgressDialog() {
        fillDelivery(0, null);
        // Port 1 on the loopback address is expected to have no listener, so the tax request fails
        // without a reply.
        System.setProperty("api.base", "http://127.0.0.1:1");
        previewFailsWith("Something went wrong");
    }

    @Test
    public void taxRequestRefusedClosesTheProgressDialog() {
        fillDelivery(0, null);
        // With no addresses on the backend, the tax request is refused with Address not found.
        backend.addresses.clear();
        previewFailsWith("Address not found");
    }

    @Test
    public void cashOrderIsSubmittedListedAndOpensReadOnly() {
        openInvoice(0, null);
        submitAndConfirm();
        // The success dialog appears once the order has been placed, and the order is then stored
        // locally through OrderDeliveryDao.
        waitUntil(() -> shown(SuccessDialog.class) != null);
        Dialog success = shown(SuccessDialog.class);
        assertEquals("Your order has been placed successfully.", ((TextView) success.findViewById(R.id.tv_success_message)).getText().toString());
        assertTrue(new OrderDeliveryDao(activity).getRecentOrderDelivery() != null);
        success.findViewById(R.id.btn_exit).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreviousDeliveryFrag);

        // Popping the whole back stack inclusively returns the container to the home fragment.
        activity.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        waitUntil(() -> HomeFrag.getInstance() != null && HomeFrag.getInstance().getView() != null);
        home(R.id.ll_previous_order).performClick();
        waitUntil(() -> activity.findViewById(R.id.lv_previous_orders) != null);
        ListView orders = activity.findViewById(R.id.lv_previous_orders);
        waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        // The single listed order carries the number the backend assigned, 1001.
        assertTrue(orders.getAdapter().getItem(0).toString().startsWith("Order #1001"));
        orders.performItemClick(null, 0, 0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreviewOrderPaymentInvoiceFrag);
        waitUntil(() -> !text(R.id.tv_balance_due).isEmpty());
        // Opened from the history, the invoice is read-only: the pay button is gone and the
        // payment type shows Cash.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("$700.00", text(R.id.tv_total_cost));
        assertEquals("Cash", text(R.id.tv_payment_type));
    }

    @Test
    public void afterHoursNoticeComesFirstThenAddMoreAndCall() {
        // A window from 00:00 AM to 00:00 AM has zero length, so any current time falls after
        // hours and the $45.00 after-hours fee applies.
        closeToday("00:00 AM", "00:00 AM");
        openInvoice(0, today());
        assertTrue(screen().contains("After Hours Fee\n  $45.00\n"));
        submitAndConfirm();
        SuccessDialog notice = shown(SuccessDialog.class);
        assertEquals("We are closed now; your order will be handled on the next business day.",
                ((TextView) notice.findViewById(R.id.tv_success_message)).getText().toString());
        // The closed notice is shown before the success dialog; dismissing it lets the next dialog
        // replace it.
        notice.findViewById(R.id.btn_success_ok).performClick();
        waitUntil(() -> shown(SuccessDialog.class) != notice);
        SuccessDialog success = shown(SuccessDialog.class);

        success.findViewById(R.id.btn_call).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // As on the contact screen, the CALL_PHONE grant is reported through
        // onRequestPermissionsResult with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());

        // Add more leads back to the delivery form for another order.
        success.findViewById(R.id.btn_add_more).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeliveryFrag);
    }
}
