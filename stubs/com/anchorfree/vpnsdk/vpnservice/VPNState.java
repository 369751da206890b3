/* Stand-in for the VPN SDK (not served here): the states of the VPN. */
package com.anchorfree.vpnsdk.vpnservice;

public enum VPNState {
    IDLE, CONNECTED
}
