/* Stand-in for the VPN SDK (not served here): what getInfo answers with. */
package com.anchorfree.sdk;

public class SdkInfo {
}
