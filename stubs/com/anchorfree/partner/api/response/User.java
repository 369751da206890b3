/* Stand-in for the VPN SDK (not served here): the user that a login answers with. */
package com.anchorfree.partner.api.response;

public class User {
    private final String authMethod;

    public User(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getAuthMethod() {
        return authMethod;
    }
}
