package com.welnelor;

/**
 * App-wide constants: the company this build serves, preference names and division-setting names.
 */
public class Constants {
    public static final int COMPANY_ID = 12;
    /** Screen marker: 0 home, 4 service request, 8 invoice preview, 9 payment. */
    public static int CURRENT_FRAGMENT = 0;
    public static String VISIT_US = "https://www.fuelorders.example";
    public static String GCM_PREF = "gcm_pref";
    public static String DEVICE_ID = "device_id";
    /** Text of the success dialog, taken from the last order reply. */
    public static String MESSAGE;

    public static final String MINIMUM_GALLONS = "minimum_gallons";
    public static final String RADIO_BUTTON_OPTIONS = "radio_button_options";
    public static final String TANK_GAUGE = "tank_gauge";
    public static final String DELIVERY_SMALL_CYLINDER_FEE = "delivery_small_cylinder_fee";
    public static final String DELIVERY_LARGE_CYLINDER_FEE = "delivery_large_cylinder_fee";
    public static final String TANK_LOCATION = "tank_location";
}
