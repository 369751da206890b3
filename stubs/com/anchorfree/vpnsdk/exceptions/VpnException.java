/* Stand-in for the VPN SDK (not served here): the error that callbacks report. */
package com.anchorfree.vpnsdk.exceptions;

public class VpnException extends Exception {
    public VpnException(String message) {
        super(message);
    }
}
