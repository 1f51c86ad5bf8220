/*
 * Names of setup steps; each name appears verbatim in logged lines.
 */
package com.lanronex.amazonfresh.logging;

public enum DashSetupStepTag {

    WELCOME,

    INSERT_BATTERIES,

    AP_MODE_PROMPT,
    CONNECT_TO_AMAZON_CONFIGURE_ME,
    GET_INFO_AND_NETWORKS,
    SELECT_WIFI_NETWORK,
    SEND_NETWORK,
    SEND_TOKEN,
    NETWORK_FALLBACK,

    CHECK_REGISTRATION;

}
