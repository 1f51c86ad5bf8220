/*
 * Kinds of setup log line; only SUCCESS and FAIL change session status.
 */
package com.lanronex.amazonfresh.logging;

public enum DashSetupLogType {

    BEGIN,
    INFO,
    SUCCESS,
    FAIL,
    DISMISS_DIALOG

}
