/* Stand-in for the VPN SDK (not served here): the server list type; nothing here asks for it. */
package com.anchorfree.partner.api.response;

public class AvailableCountries {
}
