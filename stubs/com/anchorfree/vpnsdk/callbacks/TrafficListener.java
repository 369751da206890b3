/* Stand-in for the VPN SDK (not served here): the bytes sent and received since the connect. */
package com.anchorfree.vpnsdk.callbacks;

public interface TrafficListener {
    void onTrafficUpdate(long txBytes, long rxBytes);
}
