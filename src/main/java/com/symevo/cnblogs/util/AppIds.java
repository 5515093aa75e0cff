/*
 * Holds four public string constants, three key ids and one app id, for other code to reference.
 */
package com.symevo.cnblogs.util;

public class AppIds {

    public static final String PRIMARY_KEY_ID = "YOUR_KEY_ID_1";
    public static final String SECONDARY_KEY_ID = "YOUR_KEY_ID_2";
    public static final String TERTIARY_KEY_ID = "YOUR_KEY_ID_3";
    public static final String APP_ID = "YOUR_APP_ID";
}
