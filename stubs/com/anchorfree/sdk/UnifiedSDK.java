/*
 * Stand-in for the VPN SDK and its backend (not served here; a VPN device is not rebuilt). It
 * keeps the state that a device would: whether the backend has logged in, the registered
 * transports, the VPN state and its session. These outlive an instance, as the real service and
 * its stored login do; clearInstances drops the instance and its traffic listeners. Every
 * callback arrives on the main looper.
 */
package com.anchorfree.sdk;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.anchorfree.partner.api.ClientInfo;
import com.anchorfree.partner.api.auth.AuthMethod;
import com.anchorfree.partner.api.response.User;
import com.anchorfree.vpnsdk.callbacks.Callback;
import com.anchorfree.vpnsdk.callbacks.CompletableCallback;
import com.anchorfree.vpnsdk.callbacks.TrafficListener;
import com.anchorfree.vpnsdk.exceptions.VpnException;
import com.anchorfree.vpnsdk.vpnservice.VPNState;
import com.anchorfree.vpnsdk.vpnservice.credentials.Credentials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UnifiedSDK {
    private static UnifiedSDK instance;
    private static boolean loggedIn;
    private static final Set<String> transports = new HashSet<>();
    private static VPNState state = VPNState.IDLE;
    private static SessionInfo session;
    private static long txAtConnect;
    private static long rxAtConnect;

    static {
        transports.add("hydra");
    }

    private final ClientInfo clientInfo;
    private final List<TrafficListener> trafficListeners = new ArrayList<>();
    private final Backend backend = new Backend();
    private final Vpn vpn = new Vpn();

    private UnifiedSDK(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public static synchronized void clearInstances() {
        instance = null;
    }

    public static synchronized UnifiedSDK getInstance(ClientInfo clientInfo) {
        if (instance == null) {
            instance = new UnifiedSDK(clientInfo);
        }
        return instance;
    }

    public static synchronized UnifiedSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UnifiedSDK.getInstance(ClientInfo) has not run");
        }
        return instance;
    }

    public Backend getBackend() {
        return backend;
    }

    public Vpn getVpn() {
        return vpn;
    }

    public void getInfo(Callback<SdkInfo> callback) {
        post(() -> callback.success(new SdkInfo()));
    }

    public static void getVpnState(Callback<VPNState> callback) {
        post(() -> callback.success(state));
    }

    public static void getStatus(Callback<SessionInfo> callback) {
        post(() -> {
            if (state == VPNState.CONNECTED) {
                callback.success(session);
            } else {
                callback.failure(new VpnException("VPN is not connected"));
            }
        });
    }

    public static void update(List<TransportConfig> configs, CompletableCallback callback) {
        post(() -> {
            for (TransportConfig config : configs) {
                transports.add(config.getName());
            }
            callback.complete();
        });
    }

    public static void addTrafficListener(TrafficListener listener) {
        getInstance().trafficListeners.add(listener);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public class Backend {
        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void login(AuthMethod authMethod, Callback<User> callback) {
            post(() -> {
                loggedIn = true;
                callback.success(new User(authMethod.getType()));
            });
        }
    }

    public class Vpn {
        public void start(SessionConfig config, CompletableCallback callback) {
            post(() -> connect(config, VPNState.IDLE, callback));
        }

        public void restart(SessionConfig config, CompletableCallback callback) {
            post(() -> connect(config, VPNState.CONNECTED, callback));
        }

        public void stop(String reason, CompletableCallback callback) {
            post(() -> {
                state = VPNState.IDLE;
                session = null;
                callback.complete();
            });
        }

        private void connect(SessionConfig config, VPNState from, CompletableCallback callback) {
            String refused = !loggedIn ? "not logged in"
                    : !transports.contains(config.getTransport()) ? "transport not registered: " + config.getTransport()
                    : state != from ? "wrong state: " + state : null;
            if (refused != null) {
                callback.error(new VpnException(refused));
                return;
            }
            String country = config.getVirtualLocation().isEmpty()
                    ? Locale.getDefault().getCountry() : config.getVirtualLocation();
            SessionInfo started = new SessionInfo(config, new Credentials(country));
            session = started;
            state = VPNState.CONNECTED;
            txAtConnect = TrafficStats.getTotalTxBytes();
            rxAtConnect = TrafficStats.getTotalRxBytes();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session != started) {
                        return;
                    }
                    long tx = TrafficStats.getTotalTxBytes() - txAtConnect;
                    long rx = TrafficStats.getTotalRxBytes() - rxAtConnect;
                    List<TrafficListener> listeners = instance == null ? new ArrayList<>() : instance.trafficListeners;
                    for (TrafficListener listener : new ArrayList<>(listeners)) {
                        listener.onTrafficUpdate(tx, rx);
                    }
                    handler.postDelayed(this, 1000);
                }
            }, 1000);
            callback.complete();
        }
    }
}
