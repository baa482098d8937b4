/*
 * Shared codes for unlock actions, plus the tags that TimeView.setTimeFormat receives for music
 * and for the hour, minute and AM/PM fields.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

public class Constants {
    /**
     * The six unlock codes run from 114 to 119. Each _UP code is its base code plus three.
     */
    public static final int UNLOCK = 114;
    public static final int UNLOCK_PHONE = 115;
    public static final int UNLOCK_SMS = 116;
    public static final int UNLOCK_UP = 117;
    public static final int UNLOCK_PHONE_UP = 118;
    public static final int UNLOCK_SMS_UP = 119;
    /**
     * "music_up"
     */
    public static final String MUSICTAG_UP = "music_up";
    /**
     * "music_down"
     */
    public static final String MUSICTAG_DOWN = "music_down";

    /**
     * "HH"
     */
    public static final String HOUR_FORMAT = "HH";
    /**
     * "MM"
     */
    public static final String MINUTE_FORMAT = "MM";
    /**
     * "A"
     */
    public static final String AMPM_FORMAT = "A";
}
