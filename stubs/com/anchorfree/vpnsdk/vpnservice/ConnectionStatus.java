/* Stand-in for the VPN SDK (not served here): the connection status type; nothing here asks for it. */
package com.anchorfree.vpnsdk.vpnservice;

public class ConnectionStatus {
}
