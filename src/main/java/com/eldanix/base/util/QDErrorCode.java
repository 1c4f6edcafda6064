/*
 * Holds only a log tag string; no error codes are defined here.
 */
package com.eldanix.base.util;

public class QDErrorCode {
    /** LOG TAG */
    public static final String TAG = "QDErrorCode";
}
