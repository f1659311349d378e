/*
 * Takes payments and manages saved cards through MakePaymentFragment for the stripe, card_connect
 * and authorize_net gateways, plus an invoice paid by card. open() picks the gateway in
 * company_setting and logs in on its first call only, so each test keeps one gateway and later
 * calls just reopen the screen from the menu. Helpers type into fields, lay out the card list and
 * confirm AlertDialogs; payments end on the home fragment with a success toast.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnelor.AppTestBase;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

    /** Logs Pat in with the company's gateway set to that one, then opens Make Payment or Cards from the menu. */
    private void open(String gateway, boolean cards) {
        // Only the first call starts the activity, so the gateway argument takes effect there and
        // is ignored on later calls.
        if (activity == null) {
            backend.company.getAsJsonObject("company_setting").addProperty("payment_gateway", gateway);
            start();
            loginPat();
        }
        // Clearing toasts keeps a message from an earlier payment from satisfying a later check.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(cards ? R.id.action_cards : R.id.action_make_payment);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MakePaymentFragment
                && activity.findViewById(R.id.btn_payment) != null);
        // The card list arrives with the saved cards, or an empty one.
        waitUntil(() -> activity.findViewById(R.id.ll_payment_edit_card).isShown() || activity.findViewById(R.id.ll_added_card_fields).isShown());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void enterCard(String number, String year) {
        type(R.id.credit_card_box, number);
        type(R.id.mm_box, "12");
        // A two-digit year goes in yy_box and a four-digit one in yy_box_strip; the tests pass 30
        // or 31 for card_connect and 2030 or 2031 for the others.
        type(year.length() == 2 ? R.id.yy_box : R.id.yy_box_strip, year);
        type(R.id.cvv_box, "123");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Pays with the entered card and waits for the toast and the home screen. */
    private void payAndReturnHome(int amountField, int notesField) {
        type(amountField, "25.00");
        type(notesField, "Propane");
        click(R.id.btn_payment);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
        assertEquals("Payment successful.", ShadowToast.getTextOfLatestToast());
    }

    private int savedCards() {
        RecyclerView cards = activity.findViewById(R.id.rv_card_list);
        // Counts zero when the list has no adapter or is hidden.
        return cards.getAdapter() == null || !cards.isShown() ? 0 : cards.getAdapter().getItemCount();
    }

    private View cardRow(int position) {
        RecyclerView cards = activity.findViewById(R.id.rv_card_list);
        // Measuring and laying out with a fixed size makes the RecyclerView bind its rows; without
        // that pass, findViewHolderForAdapterPosition finds no holder and the itemView read fails.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private String cardText(int position) {
        return ((android.widget.TextView) cardRow(position).findViewById(R.id.cb_card)).getText().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void stripeCardIsChargedSavedAddedAndDeleted() {
        open("stripe", false);
        enterCard("4242424242424242", "2030");
        // The first stripe payment with a new card also saves it, which the next round sees as one
        // spinner entry.
        payAndReturnHome(R.id.amount_to_pay, R.id.notes);

        open("stripe", false);
        Spinner spinner = activity.findViewById(R.id.sp_payment_cards);
        assertEquals(1, spinner.getCount());
        payAndReturnHome(R.id.added_card_amount_to_pay, R.id.added_card_notes);

        open("stripe", true);
        click(R.id.btn_add_card);
        // After Add card is pressed, the delete button reads Cancel, and a second press of Add
        // card submits the entered card.
        assertEquals("Cancel", ((android.widget.TextView) activity.findViewById(R.id.btn_delete_card)).getText().toString());
        enterCard("5555555555554444", "2031");
        click(R.id.btn_add_card);
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.sp_payment_cards)).getCount() == 2);

        click(R.id.btn_delete_card);
        confirm();
        // Deleting the chosen card takes the spinner back from two entries to one.
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.sp_payment_cards)).getCount() == 1);
    }

    @Test
    public void cardConnectCardIsChargedAddedPaidAndDeleted() {
        open("card_connect", false);
        enterCard("4111111111111111", "30");
        payAndReturnHome(R.id.amount_to_pay, R.id.notes);

        open("card_connect", true);
        // The first card_connect payment left one saved card.
        assertEquals(1, savedCards());
        // Ticking and unticking the card shows the entry form; a card entered there creates a profile account.
        cardRow(0).findViewById(R.id.cb_card).performClick();
        cardRow(0).findViewById(R.id.cb_card).performClick();
        enterCard("5555555555554444", "31");
        payAndReturnHome(R.id.amount_to_pay, R.id.notes);

        // The list shows the first saved card only.
        open("card_connect", false);
        assertEquals("**** **** **** 1111", cardText(0));
        cardRow(0).findViewById(R.id.cb_card).performClick();
        payAndReturnHome(R.id.added_card_amount_to_pay, R.id.added_card_notes);

        open("card_connect", false);
        cardRow(0).findViewById(R.id.tv_delete_card).performClick();
        confirm();
        // After the first listed card is deleted, the second one, ending 4444, moves to row 0.
        waitUntil(() -> "**** **** **** 4444".equals(cardText(0)));
    }

    @Test
    public void cardExpiringThisMonthIsAccepted() {
        open("card_connect", false);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The year is the current one modulo 100 as two digits, and Calendar.MONTH counts from
        // zero, so March (2) becomes 03; the month then overwrites the 12 that enterCard typed.
        enterCard("4111111111111111", String.format("%02d", now.get(java.util.Calendar.YEAR) % 100));
        type(R.id.mm_box, String.format("%02d", now.get(java.util.Calendar.MONTH) + 1));
        payAndReturnHome(R.id.amount_to_pay, R.id.notes);
    }

    @Test
    public void authorizeNetCardIsSavedByItsFirstChargeThenPaidAndDeleted() {
        open("authorize_net", false);
        enterCard("4111111111111111", "2030");
        payAndReturnHome(R.id.amount_to_pay, R.id.notes);

        open("authorize_net", false);
        // With authorize_net, the first charge alone saved the card.
        assertEquals(1, savedCards());
        payAndReturnHome(R.id.added_card_amount_to_pay, R.id.added_card_notes);

        open("authorize_net", false);
        cardRow(0).findViewById(R.id.tv_delete_card).performClick();
        confirm();
        // With the only card deleted, the list is empty and the new-card form is shown again.
        waitUntil(() -> savedCards() == 0 && activity.findViewById(R.id.ll_payment_edit_card).isShown());
    }

    @Test
    public void authorizeNetDeleteButtonSendsItsRequestAndClosesTheProgress() {
        open("authorize_net", false);
        // The button's own path: without a card picked it names none, and the server says so.
        click(R.id.btn_delete_card);
        confirm();
        waitUntil(() -> "Profile not Found".equals(ShadowToast.getTextOfLatestToast()));
        // The error path must also close the progress dialog.
        assertFalse(progressShowing());
    }

    @Test
    public void emptyFieldsAndADeclinedCardShowTheirMessages() {
        open("authorize_net", false);
        click(R.id.btn_payment);
        // Checks run in order, one missing field per click: card number, month, amount, then the
        // note.
        assertEquals("Please enter card number", ShadowToast.getTextOfLatestToast());
        type(R.id.credit_card_box, "4000000000000002");
        click(R.id.btn_payment);
        assertEquals("Please enter month", ShadowToast.getTextOfLatestToast());
        enterCard("4000000000000002", "2030");
        click(R.id.btn_payment);
        assertEquals("Please enter amount to pay", ShadowToast.getTextOfLatestToast());
        type(R.id.amount_to_pay, "25.00");
        click(R.id.btn_payment);
        assertEquals(activity.getString(R.string.note_validation), ShadowToast.getTextOfLatestToast());
        type(R.id.notes, "Propane");
        click(R.id.btn_payment);
        // Card 4000000000000002 passes every field check but is declined by the backend, so the
        // screen stays on MakePaymentFragment.
        waitUntil(() -> "Payment declined".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MakePaymentFragment);
    }

    @Test
    public void invoicePaidByCardIsSubmittedAsSuccessful() {
        openInvoice(2, null);
        click(R.id.btn_pay);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MakePaymentFragment
                && activity.findViewById(R.id.ll_payment_edit_card) != null && activity.findViewById(R.id.ll_payment_edit_card).isShown());
        // Paying from the invoice hides the amount field, so only card details are typed.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_layout_amount).getVisibility());
        enterCard("4242424242424242", "2030");
        click(R.id.btn_payment);
        waitUntil(() -> shown(SuccessDialog.class) != null);
        JsonObject order = backend.orders.get(0);
        // The backend's first stored order is checked: its status, order id PAY-1 and payment type
        // reflect the card payment.
        assertEquals("Successful", order.get("payment_status").getAsString());
        assertEquals("PAY-1", order.get("order_id").getAsString());
        assertEquals("Credit Card", order.get("payment_type").getAsString());
    }
}
