package com.mellenix.in;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

    /** The device's first non-loopback address (IPv4 or IPv6), or "" when it has none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    String s = addr.getHostAddress();
                    boolean isIPv4 = s.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) return s;
                    if (!useIPv4 && !isIPv4) {
                        int delim = s.indexOf('%');
                        return (delim < 0 ? s : s.substring(0, delim)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
