/*
 * Hosts every screen as a fragment in one container, starts with HomeFrag, and keeps a static
 * instance that other screens use to reach it. onCreate points Stripe at the configured base,
 * creates a device id once and adds the first screen. visibilityOfMakePaymentOption decides
 * whether the payment menu items show and redraws the menu; it runs again through setUser after a
 * login or logout. Permission answers go to whichever fragment last registered with
 * setOnItemSelected.
 */
package com.welnelor.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.stripe.Stripe;
import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.Arrays;
import java.util.UUID;

/**
 * The app's one activity: the screens are fragments shown in its container, starting with HomeFrag.
 * Its menu offers Make Payment and Cards while a customer is logged in and the company names a
 * payment gateway.
 */
public class HomeActivity extends AppCompatActivity {
    private static HomeActivity instance;
    /**
     * Set by setLink and not read in this class.
     */
    static String link;
    public ProgressBar progress_circular;
    private Fragment selectedFragment;
    private boolean showPaymentOption;

    public interface GallonSeleted {
        void onSelectedGallons(String str, int position);
    }

    public static HomeActivity getInstance() {
        return instance;
    }

    /** The visit-us label of the company settings. */
    public static void setLink(String label) {
        link = label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is set before super.onCreate, so fragments restored during that call can
        // already reach this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        progress_circular = findViewById(R.id.progress_circular);
        // Stripe's token calls follow the "api.base" setting, as the app's own requests do.
        if (!TextUtils.isEmpty(System.getProperty("api.base"))) {
            Stripe.overrideApiBase(System.getProperty("api.base"));
        }
        SharedPreferences device = getSharedPreferences(Constants.GCM_PREF, MODE_PRIVATE);
        // The id is created only when none is stored, so later launches keep the same one.
        if (device.getString(Constants.DEVICE_ID, "").isEmpty()) {
            device.edit().putString(Constants.DEVICE_ID, UUID.randomUUID().toString()).apply();
        }
        // After recreation the fragment manager restores the screens itself, so HomeFrag is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFrag()).commitNow();
        }
        visibilityOfMakePaymentOption();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the instance only if a newer activity has not already replaced it.
        if (instance == this) instance = null;
    }

    /** The fragment that takes the results this activity receives, such as permission answers. */
    public void setOnItemSelected(Fragment fragment) {
        selectedFragment = fragment;
    }

    /** The home screen shows the plain action bar; every other screen gets an up arrow. */
    public void setLogoBackground(Fragment fragment) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!(fragment instanceof HomeFrag));
        }
    }

    public void checkVisibility(boolean visible) {
        progress_circular.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Called after a login or logout. */
    public void setUser() {
        visibilityOfMakePaymentOption();
    }

    public void visibilityOfMakePaymentOption() {
        // The gateway name is read from shared preferences under "payment_"; a missing value is
        // empty and so hides the items.
        String gateway = PreferenceManager.getDefaultSharedPreferences(this).getString("payment_", "");
        // Both items need a stored customer and one of the three listed gateway names; a logged-in
        // customer with "stripe" sees them, one with an empty setting does not.
        showPaymentOption = new CustomerDao(this).getCustomer() != null
                && Arrays.asList("card_connect", "authorize_net", "stripe").contains(gateway);
        // Redrawing the menu makes onCreateOptionsMenu read the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        menu.findItem(R.id.action_make_payment).setVisible(showPaymentOption);
        menu.findItem(R.id.action_cards).setVisible(showPaymentOption);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow pops one screen off the back stack.
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (id == R.id.action_make_payment || id == R.id.action_cards) {
            MakePaymentFragment fragment = new MakePaymentFragment();
            Bundle bundle = new Bundle();
            // Both items open the same fragment; the flag tells it whether Cards was chosen.
            bundle.putBoolean(Utils.IS_CREDIT_DRAWER, id == R.id.action_cards);
            fragment.setArguments(bundle);
            // The up arrow is set for the new screen before it is shown.
            setLogoBackground(fragment);
            Utils.navigateFrag(this, fragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no fragment registered, the answer goes no further.
        if (selectedFragment != null) {
            selectedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
