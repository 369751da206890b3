/* Stand-in for the VPN SDK (not served here): reads the server country from a session's credentials. */
package com.anchorfree.vpnsdk.compat;

import com.anchorfree.vpnsdk.vpnservice.credentials.Credentials;

public class CredentialsCompat {
    public static String getServerCountry(Credentials credentials) {
        return credentials.getServerCountry();
    }
}
