/* Stand-in for the VPN SDK (not served here): the apps that a session routes apart. */
package com.anchorfree.vpnsdk.vpnservice.credentials;

import java.util.ArrayList;
import java.util.List;

public class AppPolicy {
    private final List<String> appList;
    private final int policy;

    private AppPolicy(List<String> appList, int policy) {
        this.appList = appList;
        this.policy = policy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getAppList() {
        return appList;
    }

    public int getPolicy() {
        return policy;
    }

    public static class Builder {
        private final List<String> appList = new ArrayList<>();
        private int policy;

        public Builder appList(List<String> apps) {
            appList.addAll(apps);
            return this;
        }

        public Builder policy(int policy) {
            this.policy = policy;
            return this;
        }

        public AppPolicy build() {
            return new AppPolicy(appList, policy);
        }
    }
}
