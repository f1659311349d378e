/*
 * Logs the test customer in and out through the home screen's login tile and checks the saved
 * customer, access token, preferences and label. It then checks that an empty field or a wrong
 * password is refused, with both tests running against the AppTestBase backend.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnelor.AppTestBase;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginDialogTest extends AppTestBase {

    private String loginLabel() {
        return ((TextView) home(R.id.tv_login)).getText().toString();
    }

    @Test
    public void logInThenLogOut() {
        start();
        loginPat();
        assertEquals(activity.getString(R.string.log_out), loginLabel());
        // A successful login stores a 32-character access token.
        assertEquals(32, Utils.getAccessToken(activity).length());
        // Waits until division settings for zone 21 have been saved, so the logout starts after
        // the post-login fetch is done.
        waitUntil(() -> new com.welnelor.Dao.DivisionSettingDao(activity).getDivisionCompanySettings(21, "minimum_gallons") != null);

        home(R.id.ll_login_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper work posted up to three seconds ahead, so the delayed part of the
        // logout has happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(new CustomerDao(activity).getCustomer());
        assertEquals(activity.getString(R.string.login), loginLabel());
        assertEquals("", Utils.getAccessToken(activity));
        // Logging out empties the default shared preferences completely.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertEquals(activity.getString(R.string.msg_successfully_logged_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        start();
        // The fields are checked in order, identifier first and then password, and only then is
        // the server asked.
        login("", "secret1");
        assertEquals("Please enter your email or phone number", ShadowToast.getTextOfLatestToast());
        login("pat@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        login("pat@example.com", "wrong1");
        waitUntil(() -> "Invalid email/phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new CustomerDao(activity).getCustomer());
    }
}
