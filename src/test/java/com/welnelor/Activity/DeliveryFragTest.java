/*
 * Robolectric tests of the delivery screen against a test backend whose first address holds a
 * propane tank and a heating-oil tank. openDelivery logs in, restarts so the stored announcement
 * shows, dismisses it and waits for the list; tank, type and cost then reach into that address
 * row's tank views. The tests cover pricing under proportional and range settings, capacity and
 * minimum checks, and quantity derived from an amount or gauge reading. They also cover
 * preselection, tank removal, the liters label and what reaches the invoice.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welnelor.AppTestBase;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeliveryFragTest extends AppTestBase {
    /**
     * Set by openDelivery or deliveryList; tank() reads it, so it must be set before any tank
     * lookup.
     */
    private RecyclerView list;

    /** Logs in, taps the middle logo, passes the announcement and waits for the delivery list. */
    private void openDelivery() {
        start();
        loginPat();
        // The home screen reads the announcement when it is created, so the stored one shows from
        // the next start on.
        start();
        home(R.id.ll_middle_logo).performClick();
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertEquals("Orders placed after 2 PM are delivered the next business day.",
                ((TextView) announcement.findViewById(R.id.text_previous_dialog_heading)).getText().toString());
        announcement.findViewById(R.id.txt_previous_dialog_ok).performClick();
        list = deliveryList();
    }

    private View tank(int index) {
        // Tanks are children of the first address row's container, in list order.
        ViewGroup rows = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delivery_tank_fuel);
        return rows.getChildAt(index);
    }

    private static void type(View row, String text) {
        ((EditText) row.findViewById(R.id.et_gallons)).setText(text);
    }

    private static String cost(View row) {
        return ((TextView) row.findViewById(R.id.tv_estimated_cost)).getText().toString();
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when the latest dialog isn't an AlertDialog, so a missing alert fails on its
        // text rather than on a cast.
        return dialog instanceof AlertDialog ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    @Test
    public void twoTanksAtOneAddressReachTheInvoiceWithQuantitiesAndCosts() {
        openDelivery();
        type(tank(0), "150");
        activity.findViewById(R.id.btn_preview).performClick();
        // Previewing with the second tank empty moves focus to that tank and shows a toast,
        // instead of opening the invoice.
        waitUntil(() -> tank(1).findViewById(R.id.et_gallons).hasFocus());
        assertEquals("Please enter the quantity for each selected tank", ShadowToast.getTextOfLatestToast());
        type(tank(1), "100");
        assertEquals("$385.00", cost(tank(0)));
        assertEquals("$315.00", cost(tank(1)));
        // The estimated total sums the rows: $385.00 + $315.00 = $700.00.
        assertEquals("Estimated total: $700.00", ((TextView) activity.findViewById(R.id.tv_delivery_total)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delivery_details).getVisibility());
        ((Spinner) activity.findViewById(R.id.sp_payment_type)).setSelection(1);
        ((EditText) activity.findViewById(R.id.et_order_note)).setText("Gate code 12");
        // Index 1 of the payment spinner is Check, as the order asserts below.
        activity.findViewById(R.id.btn_preview).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreviewOrderPaymentInvoiceFrag);

        PreviewOrderPaymentInvoiceFrag preview = (PreviewOrderPaymentInvoiceFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The invoice receives the order as Gson JSON under DELIVERY_DATA, and the tanks keep
        // their row order, propane first.
        OrderDelivery order = new Gson().fromJson(preview.getArguments().getString(Utils.DELIVERY_DATA), OrderDelivery.class);
        assertEquals("FuelTank", preview.getArguments().getString(Utils.FUEL_OPTION));
        assertEquals("Check", order.getPaymentType());
        assertEquals("Gate code 12", order.getOrderNote());
        assertEquals("Pat Lee", order.getUserName());
        assertEquals("100 Main St", order.getBillingStreetAddress());
        FuelTank propane = order.getAddressArrayList().get(0).getFuelTypesArrayList().get(0);
        FuelTank oil = order.getAddressArrayList().get(0).getFuelTypesArrayList().get(1);
        assertEquals("150", propane.getQuantity());
        assertEquals(385f, propane.getTotal(), 0.001);
        assertEquals("100", oil.getQuantity());
        assertEquals(315f, oil.getTotal(), 0.001);
    }

    @Test
    public void withoutAddressesTheLogoOpensTheProfileAndDontShowIsKept() {
        // With no addresses, tapping the logo leads to the profile screen instead of the delivery
        // list.
        backend.addresses.clear();
        start();
        loginPat();
        start();
        home(R.id.ll_middle_logo).performClick();
        // Tapping "don't show" on the announcement must store the is_announc_dialog flag even
        // though the screen navigates away.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dont_show).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CustomerProfileFrag);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.is_announc_dialog), false));
    }

    @Test
    public void todaysFuelChoicePreselectsThatFuelsTanks() {
        start();
        loginPat();
        DeliveryFrag frag = new DeliveryFrag();
        android.os.Bundle args = new android.os.Bundle();
        // Fuel id 32 is heating oil, so only that tank's row is preselected.
        args.putInt("fuelId", 32);
        frag.setArguments(args);
        Utils.navigateFrag(activity, frag);
        list = deliveryList();
        ViewGroup rows = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delivery_tank_fuel);
        assertEquals(1, rows.getChildCount());
        assertEquals("Heating Oil", ((TextView) tank(0).findViewById(R.id.tv_tank_fuel)).getText().toString());
    }

    @Test
    public void proportionalTiersAndDifferentialsPriceEachQuantity() {
        openDelivery();
        // Propane 31: min 2.50, max 2.40, steady 2.20 each + zone 0.10; surcharges 25 below 75, 10 below 100.
        type(tank(0), "50");
        // For 50 gallons, 50 x (2.50 + 0.10) = 130, plus the 25 surcharge below 75, gives 155.
        assertEquals("$155.00", cost(tank(0)));
        type(tank(0), "80");
        // For 80 gallons, 80 x 2.60 = 208, plus the 10 surcharge below 100, gives 218.
        assertEquals("$218.00", cost(tank(0)));
        type(tank(0), "100");
        // 100 is not below 100, so there is no surcharge: 100 x 2.60 = 260.
        assertEquals("$260.00", cost(tank(0)));
        type(tank(0), "300");
        // 300 gallons at the steady 2.20 + 0.10 gives 300 x 2.30 = 690.
        assertEquals("$690.00", cost(tank(0)));
        // Heating oil has no proportional row: base 3.10 + zone 0.05.
        type(tank(1), "120");
        // 120 x (3.10 + 0.05) = 378.
        assertEquals("$378.00", cost(tank(1)));
    }

    @Test
    public void withoutCustomerDifferentialTheZoneDifferentialIsNotApplied() {
        // Blanking the customer's price_differential drops the zone add-on: the same 150 gallons
        // cost $15.00 less than the $385.00 in the first test, which is 150 x 0.10.
        backend.findCustomerById(101).addProperty("price_differential", "");
        openDelivery();
        type(tank(0), "150");
        assertEquals("$370.00", cost(tank(0)));
    }

    @Test
    public void rangePriceUsesTheRowHoldingTheQuantity() {
        // Switches the company to range pricing before start loads the settings.
        backend.company.getAsJsonObject("company_setting").addProperty("fuel_price_enabled", "range_price");
        openDelivery();
        type(tank(0), "50");
        assertEquals("$135.00", cost(tank(0)));
        type(tank(0), "100");
        assertEquals("$255.00", cost(tank(0)));
        type(tank(0), "300");
        assertEquals("$720.00", cost(tank(0)));
        type(tank(1), "100");
        // Heating oil still costs $315.00 for 100 gallons, the same as under proportional pricing.
        assertEquals("$315.00", cost(tank(1)));
    }

    @Test
    public void quantityBeyondPropaneEightyPercentIsRefusedAndBelowMinimumAlerts() {
        openDelivery();
        type(tank(0), "450");
        // Going over capacity shows an alert naming the tank's maximum, 400 for propane here and
        // 250 for oil.
        assertEquals("Gallons can not exceed tank capacity. Maximum order for this tank is 400", alert());
        EditText oil = tank(1).findViewById(R.id.et_gallons);
        type(tank(1), "260");
        assertEquals("Gallons can not exceed tank capacity. Maximum order for this tank is 250", alert());
        // The minimum check fires when the field loses focus, so focus is taken, the text is set
        // and then focus is cleared.
        oil.requestFocus();
        oil.setText("50");
        oil.clearFocus();
        // Below the 100-gallon minimum, the alert joins the value_should text with the minimum.
        assertEquals(activity.getString(R.string.value_should) + " 100Gallons", alert());
    }

    @Test
    public void tankReadingAndAmountDeriveTheQuantity() {
        openDelivery();
        View oil = tank(1);
        // In amount mode the typed value is in dollars: 315 / 3.15 per gallon gives 100 gallons.
        oil.findViewById(R.id.rb_amount).performClick();
        type(oil, "315");
        assertEquals("100", ((TextView) oil.findViewById(R.id.tv_quantity)).getText().toString());

        View propane = tank(0);
        propane.findViewById(R.id.rb_tank_reading).performClick();
        Spinner gauge = propane.findViewById(R.id.sp_tank_gauge);
        gauge.setSelection(2);
        // The spinner selection lands asynchronously, so the test waits until the third entry,
        // 30%, is selected.
        waitUntil(() -> "30%".equals(gauge.getSelectedItem()));
        assertEquals("250.0", ((TextView) propane.findViewById(R.id.tv_quantity)).getText().toString());
        assertEquals("$635.00", cost(propane));
        // The total sums the gauge-derived propane cost and the oil row: $635.00 + $315.00 =
        // $950.00.
        assertEquals("Estimated total: $950.00", ((TextView) activity.findViewById(R.id.tv_delivery_total)).getText().toString());
    }

    @Test
    public void customTankGaugeIsAddedAndSelected() {
        openDelivery();
        View propane = tank(0);
        propane.findViewById(R.id.rb_tank_reading).performClick();
        Spinner gauge = propane.findViewById(R.id.sp_tank_gauge);
        // The last gauge entry opens a dialog for a custom reading instead of selecting a value.
        gauge.setSelection(gauge.getCount() - 1);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edtEnterApplianceName) != null);
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.edtEnterApplianceName)).setText("65%");
        other.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> true);
        assertEquals("65%", gauge.getSelectedItem());
    }

    @Test
    public void listOpensWithoutGaugeSettingOrWithTheFirstAddressSavedUnselected() {
        // Removes tank_gauge from the first division's settings; the list must still open and show
        // the propane tank.
        backend.seed.getAsJsonArray("divisions").get(0).getAsJsonObject().getAsJsonObject("settings").remove("tank_gauge");
        openDelivery();
        assertEquals("Propane", ((TextView) tank(0).findViewById(R.id.tv_tank_fuel)).getText().toString());

        // With dialog_value "yes" saved, a fresh delivery screen opens with no tank rows under the
        // first address.
        activity.getSharedPreferences("delivery_pref", android.content.Context.MODE_PRIVATE).edit().putString("dialog_value", "yes").commit();
        Utils.navigateFrag(activity, new DeliveryFrag());
        list = deliveryList();
        assertEquals(0, ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delivery_tank_fuel)).getChildCount());
    }

    @Test
    public void leavingTheDeliveryScreenReleasesItsReceiver() {
        openDelivery();
        // Backing out to home must unregister the screen's receiver for "action", or it stays
        // registered with the application.
        Utils.onBackPressed(activity);
        waitUntil(() -> HomeFrag.getInstance() != null && HomeFrag.getInstance().getView() != null);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction("action")));
    }

    @Test
    public void removingATankLeavesTheOtherRowPricing() {
        openDelivery();
        // Once the propane row is removed, the oil row becomes index 0 and still prices 100
        // gallons at $315.00.
        tank(0).findViewById(R.id.iv_remove_tank_fuel).performClick();
        type(tank(0), "100");
        assertEquals("$315.00", cost(tank(0)));
    }

    @Test
    public void litersSettingLabelsTheQuantityInLiters() {
        // With gallon_liter set to Liters, the labels and the capacity alert switch wording while
        // the limit stays 400.
        backend.company.getAsJsonObject("company_setting").addProperty("gallon_liter", "Liters");
        openDelivery();
        assertEquals(activity.getString(R.string.no_of_liters), ((TextView) tank(0).findViewById(R.id.rb_no_gauge)).getText().toString());
        assertEquals(activity.getString(R.string.estimate_liter), ((TextView) tank(0).findViewById(R.id.tv_estimate_gallons_title)).getText().toString());
        type(tank(0), "450");
        assertEquals("Liters can not exceed tank capacity. Maximum order for this tank is 400", alert());
    }
}
