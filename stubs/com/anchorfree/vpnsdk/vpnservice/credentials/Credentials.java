/* Stand-in for the VPN SDK (not served here): the credentials of a session, which carry its server country. */
package com.anchorfree.vpnsdk.vpnservice.credentials;

public class Credentials {
    private final String serverCountry;

    public Credentials(String serverCountry) {
        this.serverCountry = serverCountry;
    }

    public String getServerCountry() {
        return serverCountry;
    }
}
