/* Stand-in for the VPN SDK (not served here): how the backend logs in. */
package com.anchorfree.partner.api.auth;

public class AuthMethod {
    private final String type;

    private AuthMethod(String type) {
        this.type = type;
    }

    public static AuthMethod anonymous() {
        return new AuthMethod("anonymous");
    }

    public String getType() {
        return type;
    }
}
