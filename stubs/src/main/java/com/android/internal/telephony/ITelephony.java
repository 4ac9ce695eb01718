package com.android.internal.telephony;

/**
 * Compile-only stand-in for the phone framework's hidden interface, of which CallDropper calls
 * endCall(); the API 35 jar lacks that method. At run time the framework's own class is used.
 */
public interface ITelephony {
    boolean endCall();
}
