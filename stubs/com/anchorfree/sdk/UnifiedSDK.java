/*
 * Stand-in for the VPN SDK and its backend (not served here; a VPN device is not rebuilt). It
 * keeps the state that a device would: whether the backend has logged in, the registered
 * transports, the VPN state and its session. These outlive an SDK instance, as the real service
 * and its stored login do, and last as long as the application's process (under Robolectric, a
 * new application starts afresh). clearInstances drops the instance and its traffic listeners.
 * Every callback arrives on the main looper.
 */
package com.anchorfree.sdk;

import android.app.ActivityThread;
import android.app.Application;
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
    private static Application process;
    private static Device device;

    private final List<TrafficListener> trafficListeners = new ArrayList<>();
    private final Backend backend = new Backend();
    private final Vpn vpn = new Vpn();

    private static final class Device {
        UnifiedSDK instance;
        boolean loggedIn;
        final Set<String> transports = new HashSet<>();
        VPNState state = VPNState.IDLE;
        SessionInfo session;
        long txAtConnect;
        long rxAtConnect;

        Device() {
            transports.add("hydra");
        }
    }

    private static synchronized Device device() {
        Application application = ActivityThread.currentApplication();
        if (device == null || process != application) {
            process = application;
            device = new Device();
        }
        return device;
    }

    public static synchronized void clearInstances() {
        device().instance = null;
    }

    public static synchronized UnifiedSDK getInstance(ClientInfo clientInfo) {
        if (device().instance == null) {
            device().instance = new UnifiedSDK();
        }
        return device().instance;
    }

    public static synchronized UnifiedSDK getInstance() {
        if (device().instance == null) {
            throw new IllegalStateException("UnifiedSDK.getInstance(ClientInfo) has not run");
        }
        return device().instance;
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
        post(() -> callback.success(device().state));
    }

    public static void getStatus(Callback<SessionInfo> callback) {
        post(() -> {
            if (device().state == VPNState.CONNECTED) {
                callback.success(device().session);
            } else {
                callback.failure(new VpnException("VPN is not connected"));
            }
        });
    }

    public static void update(List<TransportConfig> configs, CompletableCallback callback) {
        post(() -> {
            for (TransportConfig config : configs) {
                device().transports.add(config.getName());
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
            return device().loggedIn;
        }

        public void login(AuthMethod authMethod, Callback<User> callback) {
            post(() -> {
                device().loggedIn = true;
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
                device().state = VPNState.IDLE;
                device().session = null;
                callback.complete();
            });
        }

        /** Starts a session from the given state: the traffic since then is reported each second. */
        private void connect(SessionConfig config, VPNState from, CompletableCallback callback) {
            Device d = device();
            String refused = !d.loggedIn ? "not logged in"
                    : !d.transports.contains(config.getTransport()) ? "transport not registered: " + config.getTransport()
                    : d.state != from ? "wrong state: " + d.state : null;
            if (refused != null) {
                callback.error(new VpnException(refused));
                return;
            }
            String country = config.getVirtualLocation().isEmpty()
                    ? Locale.getDefault().getCountry() : config.getVirtualLocation();
            SessionInfo started = new SessionInfo(config, new Credentials(country));
            d.session = started;
            d.state = VPNState.CONNECTED;
            d.txAtConnect = TrafficStats.getTotalTxBytes();
            d.rxAtConnect = TrafficStats.getTotalRxBytes();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (device() != d || d.session != started) {
                        return;
                    }
                    // These counts are the device's total bytes from TrafficStats since the
                    // connect, not bytes carried through a tunnel as the real SDK reports.
                    long tx = TrafficStats.getTotalTxBytes() - d.txAtConnect;
                    long rx = TrafficStats.getTotalRxBytes() - d.rxAtConnect;
                    List<TrafficListener> listeners = d.instance == null ? new ArrayList<>() : d.instance.trafficListeners;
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
