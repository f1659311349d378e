package com.welnelor;

import org.junit.Test;

/**
 * Starts the app as a user would: the backend stand-in, then HomeActivity under Robolectric pointed
 * at it, and prints what the screen shows once the company settings have loaded. Not part of the
 * test run (its name does not end in Test); run it with -Dtest=AppStart.
 */
public class AppStart extends AppTestBase {

    @Test
    public void showHome() {
        start();
        System.out.println("===== " + activity.getTitle() + " =====\n" + screen());
    }
}
