/*
 * Builds HomeActivity under Robolectric and checks which home layout its HomeFrag shows. By
 * default it shows the layout tagged home_main, with the order-fuel and visit-us tiles gone, a
 * Login label and an action bar. With the theme preference set to second, it shows the layout
 * tagged home_main_theme_2 with the order-fuel tile visible.
 */
package com.welnelor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.view.View;

import com.welnelor.orderpropane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsHomeTilesWithOrderTileHidden() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeFrag is reached through its static getInstance() rather than through the activity,
        // and its root view's tag names the layout that was inflated.
        View home = HomeFrag.getInstance().getView();
        assertEquals("home_main", home.getTag());
        assertEquals(View.GONE, home.findViewById(R.id.ll_order_fuel).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_service_request).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_contact_us).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_visit_us).getVisibility());
        assertEquals(activity.getString(R.string.login), ((android.widget.TextView) home.findViewById(R.id.tv_login)).getText().toString());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void secondThemeInflatesThemeTwoWithOrderTile() {
        // commit() writes the preference synchronously before the activity is built, so setup()
        // already reads the second theme.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme", "second").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        View home = HomeFrag.getInstance().getView();
        assertEquals("home_main_theme_2", home.getTag());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_order_fuel).getVisibility());
    }
}
