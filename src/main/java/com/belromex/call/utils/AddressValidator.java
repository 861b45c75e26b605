/*
 * Checks text form only: a dotted IPv4 address of four decimal parts, and a port of up to five
 * digits no higher than 65535.
 */
package com.belromex.call.utils;

public class AddressValidator {

    /**
     * A dotted IPv4 address.
     */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        // The limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts and its empty
        // last part then fails the digit match.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPort(String port) {
        return port != null && port.trim().matches("\\d{1,5}") && Integer.parseInt(port.trim()) <= 65535;
    }
}
