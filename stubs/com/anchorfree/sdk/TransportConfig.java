/* Stand-in for the VPN SDK (not served here): a transport that update() registers, known by its name. */
package com.anchorfree.sdk;

public class TransportConfig {
    private final String name;

    protected TransportConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
