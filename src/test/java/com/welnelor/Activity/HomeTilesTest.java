/*
 * Exercises the home tiles once the activity is started: a service request, contact details with a
 * phone call, the website link, and the login prompt that guards tiles when no one is logged in.
 * The text helper reads views from the whole activity, so it works on whichever screen the
 * container holds.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.AppTestBase;
import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTilesTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceRequestIsRefusedWithoutDescriptionThenSentAndConfirmed() {
        start();
        loginPat();
        home(R.id.ll_service_request).performClick();
        // The address spinner fills asynchronously, so the test waits until it holds exactly one
        // address before submitting.
        waitUntil(() -> activity.findViewById(R.id.sp_service_address) != null
                && ((Spinner) activity.findViewById(R.id.sp_service_address)).getCount() == 1);
        // Submitting before a description is entered must be refused with a toast.
        activity.findViewById(R.id.btn_service_submit).performClick();
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_service_description)).setText("Check the regulator");
        ((EditText) activity.findViewById(R.id.et_service_date)).setText("12-24-2026");
        activity.findViewById(R.id.btn_service_submit).performClick();
        // The confirmation quotes the request number the backend returned, here 71.
        waitUntil(() -> text(R.id.tv_service_result).equals("Your service request has been submitted. (#71)"));
    }

    @Test
    public void contactUsShowsTheCompanyAndItsPhoneStartsACall() {
        start();
        loginPat();
        home(R.id.ll_contact_us).performClick();
        waitUntil(() -> activity.findViewById(R.id.tv_contact_phone) != null && text(R.id.tv_contact_phone).equals("555-0100"));
        assertEquals("office@fuelorders.example", text(R.id.tv_contact_email));
        assertEquals("1 Depot Rd, Portland, OR 97201", text(R.id.tv_contact_address));
        activity.findViewById(R.id.tv_contact_phone).performClick();
        // Tapping the phone first asks for CALL_PHONE; the grant is then reported by calling
        // onRequestPermissionsResult directly with request code 1, after which the call intent is
        // started.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());
    }

    @Test
    public void visitUsOpensTheWebsite() {
        start();
        // There is no loginPat() here, because the website tile works while logged out.
        home(R.id.ll_visit_us).performClick();
        Intent visit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://www.fuelorders.example", visit.getDataString());
    }

    @Test
    public void tilesAskToLogInWhenLoggedOut() {
        start();
        for (int tile : new int[]{R.id.ll_service_request, R.id.ll_contact_us, R.id.ll_previous_order, R.id.ll_my_coupons, R.id.ll_middle_logo}) {
            home(tile).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the guarded tiles may have navigated away from the home fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
    }
}
