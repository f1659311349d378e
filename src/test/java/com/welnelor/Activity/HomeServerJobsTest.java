/*
 * Drives HomeActivity against the backend fixture from AppTestBase and checks how the home screen
 * reacts to server replies. It covers company settings, the version-update prompt, a theme change,
 * the offer title, the today's-fuel dialog and a revoked login token. Each test edits
 * backend.company or its company_setting before start(), so the replies the screen fetches carry
 * the change.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnelor.AppTestBase;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HomeServerJobsTest extends AppTestBase {

    @Test
    public void companySettingsLoadWithoutUpdatePromptForSameVersion() {
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Visit us", HomeActivity.link);
        // The fallback here is true, so reading false shows that the stored value came from the
        // loaded settings.
        assertFalse(prefs.getBoolean("isTankSpotter", true));
        assertEquals("stripe", prefs.getString("payment_", ""));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all, or when the latest dialog lacks the update
        // button.
        assertTrue(latest == null || latest.findViewById(R.id.btn_dialog) == null);
    }

    @Test
    public void newerPublishedVersionShowsUpdateDialog() {
        // Publishing 1.1 as the Android version is expected to count as newer than the installed
        // app and raise the update dialog.
        backend.company.addProperty("android_propane_version", "1.1");
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btn_dialog));
        assertEquals(activity.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.text_dialog_heading)).getText().toString());
        dialog.findViewById(R.id.btn_dialog).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The update button opens the store page built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void companySettingsArrivingAfterTheScreenClosedAreIgnored() {
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFrag home = HomeFrag.getInstance();
        app.pause().stop().destroy();
        // Delivers a settings reply to the fragment after its activity was destroyed; the test has
        // no assertion and passes as long as this call returns without throwing.
        home.onReceived("{\"company\":" + backend.company + "}");
    }

    @Test
    public void changedThemeIsAppliedThroughChangeTheme() {
        backend.company.getAsJsonObject("company_setting").addProperty("theme", "second");
        start();
        // The theme is applied asynchronously and may replace the fragment, so the check re-reads
        // HomeFrag.getInstance() on each poll until its view carries the second theme's tag.
        waitUntil(() -> HomeFrag.getInstance() != null && "home_main_theme_2".equals(HomeFrag.getInstance().getView().getTag()));
    }

    @Test
    public void offerTitleReachesTodaysFuelTileByBroadcast() {
        start();
        assertEquals("10% off fuel with SAVE10", ((TextView) home(R.id.tvTodayFuelPrice)).getText().toString());
        // The offer progress bar is hidden once the title has arrived.
        assertEquals(android.view.View.GONE, home(R.id.pb_cust_offer).getVisibility());
    }

    @Test
    public void todaysFuelListsDivisionFuelsAndOpensDeliveryWithFuelId() {
        start();
        loginPat();
        home(R.id.ll_TodayFuelPrice).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TodaysOrderDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_fuel_types);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows the fuel name, two spaces and its price.
        assertEquals("Propane  $2.50", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeliveryFrag);
        DeliveryFrag frag = (DeliveryFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Picking row 0 hands that fuel's id, 31, to DeliveryFrag through its arguments.
        assertEquals(31, frag.getArguments().getInt("fuelId"));
    }

    @Test
    public void todaysFuelAsksToLogInWhenLoggedOut() {
        start();
        home(R.id.ll_TodayFuelPrice).performClick();
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void revokedTokenGets422AndShowsLogoutDialog() throws Exception {
        start();
        loginPat();
        // The same customer logs in elsewhere, which revokes this device's token.
        HttpURLConnection other = (HttpURLConnection) new URL(System.getProperty("api.base") + "/api/v2/customers/sign_in").openConnection();
        // setDoOutput(true) makes the connection send the JSON body as a POST.
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write("{\"customer\":{\"email\":\"pat@example.com\",\"password\":\"secret1\",\"company_id\":12}}".getBytes(StandardCharsets.UTF_8));
        }
        // The second sign-in must succeed before the app's own next request is expected to be
        // refused.
        assertEquals(200, other.getResponseCode());
        home(R.id.ll_TodayFuelPrice).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the logout dialog ends the session, so the login dialog opens and the home
        // label returns to Login.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(activity.getString(R.string.login), ((TextView) home(R.id.tv_login)).getText().toString());
    }
}
