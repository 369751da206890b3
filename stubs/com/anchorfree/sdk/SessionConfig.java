/* Stand-in for the VPN SDK (not served here): what a start or restart asks for, kept readable. */
package com.anchorfree.sdk;

import com.anchorfree.sdk.rules.TrafficRule;
import com.anchorfree.vpnsdk.vpnservice.credentials.AppPolicy;

import java.util.ArrayList;
import java.util.List;

public class SessionConfig {
    private final String reason;
    private final String transport;
    private final String virtualLocation;
    private final List<TrafficRule> dnsRules;
    private final AppPolicy policy;

    private SessionConfig(Builder b) {
        reason = b.reason;
        transport = b.transport;
        virtualLocation = b.virtualLocation;
        dnsRules = b.dnsRules;
        policy = b.policy;
    }

    public String getReason() {
        return reason;
    }

    public String getTransport() {
        return transport;
    }

    public String getVirtualLocation() {
        return virtualLocation;
    }

    public List<TrafficRule> getDnsRules() {
        return dnsRules;
    }

    public AppPolicy getPolicy() {
        return policy;
    }

    public static class Builder {
        private String reason = "";
        private String transport = "hydra";
        private String virtualLocation = "";
        private final List<TrafficRule> dnsRules = new ArrayList<>();
        private AppPolicy policy;

        public Builder withReason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder withTransport(String transport) {
            this.transport = transport;
            return this;
        }

        public Builder withVirtualLocation(String virtualLocation) {
            this.virtualLocation = virtualLocation;
            return this;
        }

        public Builder addDnsRule(TrafficRule rule) {
            dnsRules.add(rule);
            return this;
        }

        public Builder withPolicy(AppPolicy policy) {
            this.policy = policy;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }
}
