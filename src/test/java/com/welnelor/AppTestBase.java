package com.welnelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.Stripe;
import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.backend.BackendStandIn;

/**
 * Starts a fresh backend stand-in on a free port for each test and points the app at it, then
 * drives the app from HomeActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStandIn backend;
    protected HomeActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.start(0);
        System.setProperty("api.base", "http://127.0.0.1:" + backend.port());
    }

    @After
    public void stopBackend() {
        System.clearProperty("api.base");
        Stripe.overrideApiBase(Stripe.LIVE_API_BASE);
        backend.stop();
    }

    /** Starts the app and waits for the company settings to load. */
    protected HomeActivity start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> !android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cust_off", true));
        return activity;
    }

    /** Runs the main looper, letting background requests answer, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a progress dialog is still on screen. */
    protected static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** The last dialog of that type that was shown, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = type.cast(dialog);
        }
        return found;
    }

    protected static View home(int id) {
        return HomeFrag.getInstance().getView().findViewById(id);
    }

    /** Logs in through the home screen's login tile and dialog. */
    protected void login(String email, String password) {
        home(R.id.ll_login_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.et_login_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
    }

    protected void loginPat() {
        login("pat@example.com", "secret1");
        waitUntil(() -> new com.welnelor.Dao.CustomerDao(activity).getCustomer() != null);
    }

    /** Waits for the delivery screen's address list and lays it out, so its rows are bound. */
    protected RecyclerView deliveryList() {
        waitUntil(() -> activity.findViewById(R.id.rv_delivery_addresses) != null);
        RecyclerView list = activity.findViewById(R.id.rv_delivery_addresses);
        waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Logs Pat in and orders 150 gallons of propane and 100 of heating oil at his address with that
     * payment type (index of the spinner) and delivery day (null keeps tomorrow), up to the invoice.
     */
    protected void openInvoice(int paymentType, String deliveryDay) {
        fillDelivery(paymentType, deliveryDay);
        activity.findViewById(R.id.btn_preview).performClick();
        waitUntil(() -> activity.findViewById(R.id.tv_balance_due) != null
                && !((TextView) activity.findViewById(R.id.tv_balance_due)).getText().toString().isEmpty());
    }

    /** The same order, up to the delivery screen's Preview button. */
    protected void fillDelivery(int paymentType, String deliveryDay) {
        start();
        loginPat();
        Utils.navigateFrag(activity, new DeliveryFrag());
        ViewGroup rows = deliveryList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delivery_tank_fuel);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_gallons)).setText("150");
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_gallons)).setText("100");
        ((Spinner) activity.findViewById(R.id.sp_payment_type)).setSelection(paymentType);
        if (deliveryDay != null) ((EditText) activity.findViewById(R.id.et_delivery_day)).setText(deliveryDay);
    }

    /** What the screen shows: one line per visible text; ticked boxes show [x], empty fields their hint. */
    protected String screen() {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) value = "(" + text.getHint() + ")";
            if (!value.isEmpty()) {
                String box = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
                out.append("  ").append(box).append(value).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
