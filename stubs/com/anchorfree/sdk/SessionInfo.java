/* Stand-in for the VPN SDK (not served here): the running session: what was asked and the server it got. */
package com.anchorfree.sdk;

import com.anchorfree.vpnsdk.vpnservice.credentials.Credentials;

public class SessionInfo {
    private final SessionConfig config;
    private final Credentials credentials;

    SessionInfo(SessionConfig config, Credentials credentials) {
        this.config = config;
        this.credentials = credentials;
    }

    public SessionConfig getConfig() {
        return config;
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
