package com.lorvelix.stubs.server;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Replaces Robolectric's ShadowInetAddressUtils, whose parseNumericAddressNoThrow is
 * InetAddress.getByName(address): every host name the hosts file resolves would count as a numeric
 * address, and the OSS SDK would refuse its endpoint https://oss.example ("endpoint should not be
 * format with https://ip."). Named in robolectric.properties (shadows=...).
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class LiteralOnlyInetAddressUtils {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        // IPv4 dotted quad or IPv6 (has a colon): InetAddress.getByName parses literals without a lookup
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}") && address.indexOf(':') < 0) return null;
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
