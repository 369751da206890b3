/* Stand-in for the VPN SDK (not served here): a traffic rule, here the DNS rule of a session. */
package com.anchorfree.sdk.rules;

public class TrafficRule {
    private final String action;
    private final String ip;
    private final int mask;

    private TrafficRule(String action, String ip, int mask) {
        this.action = action;
        this.ip = ip;
        this.mask = mask;
    }

    public String getAction() {
        return action;
    }

    public String getIp() {
        return ip;
    }

    public int getMask() {
        return mask;
    }

    public static class Builder {
        private final String action;

        private Builder(String action) {
            this.action = action;
        }

        public static Builder bypass() {
            return new Builder("bypass");
        }

        public TrafficRule fromIp(String ip, int mask) {
            return new TrafficRule(action, ip, mask);
        }
    }
}
