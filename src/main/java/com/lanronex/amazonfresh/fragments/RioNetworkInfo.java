/*
 * Holds one Wi-Fi network reported by the device during setup: its label, SSID, security type,
 * signal strength and whether it is hidden. It implements Serializable so it can be passed between
 * components, and only the SSID can change after construction.
 */
package com.lanronex.amazonfresh.fragments;

import java.io.Serializable;

/**
 * WiFi Network
 *
 */
public class RioNetworkInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 5141989860763732453L;

    /** Receiving network's receiving signal strength indicator */
    private final Integer strength;

    /** Receiving network's SSID */
    private String ssid;

    /** Whether the network is hidden */
    private boolean hidden;

    /** Security Type for receiving network */
    private final String securityType;

    /** Label shown for the network */
    private final String label;

    /**
     * Constructor, with a separate label for the network
     * @param label
     * @param ssid
     * @param securityType
     * @param strength
     * @param hidden
     */
    public RioNetworkInfo(String label, String ssid, String securityType, Integer strength, boolean hidden) {
        // Any argument may be null, and none of them is checked.
        this.label = label;
        this.ssid = ssid;
        this.securityType = securityType;
        this.strength = strength;
        this.hidden = hidden;
    }

    /**
     * Constructor, using the ssid as label
     * @param ssid
     * @param securityType
     * @param strength
     */
    public RioNetworkInfo(String ssid, String securityType, Integer strength) {
        // The label is the SSID itself and hidden is false. For example, ("Home", "WPA2", -40)
        // gives the label "Home".
        this(ssid, ssid, securityType, strength, false);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurityType() {
        return securityType;
    }

    public Integer getStrength() {
        return strength;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHidden() {
        return hidden;
    }

}
