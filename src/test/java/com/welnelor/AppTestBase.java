package com.welnelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.Stripe;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.orderpropane.R;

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
                String box = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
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
