package com.dalmevik.commonutility;

public class GlobalVariables {

    /**
     * Seconds between two push token updates sent from ActivityMain.
     */
    public static final long ADS_TIMER_INTERVAL = 24 * 60 * 60;
}
