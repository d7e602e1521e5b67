/*
 * Carries a code naming which AR step failed together with its message, the form in which
 * onInitARDone reports errors.
 */
package com.garlano.vuforia;

public class SampleApplicationException extends Exception {

    private static final long serialVersionUID = 2L;

    /**
     * getCode returns whatever int was passed in; nothing checks that it is one of these
     * constants.
     */
    public static final int INITIALIZATION_FAILURE = 0;
    public static final int LOADING_TRACKERS_FAILURE = 1;
    public static final int UNLOADING_TRACKERS_FAILURE = 2;
    public static final int TRACKERS_INITIALIZATION_FAILURE = 3;
    public static final int CAMERA_INITIALIZATION_FAILURE = 4;
    public static final int TRACKERS_DEINITIALIZATION_FAILURE = 5;

    private int mCode;
    /**
     * Holds the same text that getMessage returns.
     */
    private String mString;

    public SampleApplicationException(int code, String description) {
        super(description);
        mCode = code;
        mString = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getString() {
        return mString;
    }
}
