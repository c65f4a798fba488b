/*
 * Stand-in for the SIP engine maker's transport name table (not served): maps the SIP transport
 * names to the engine's numeric transport values (UDP 1, TCP 2, TLS 3).
 */
package com.jalvatra.transport;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TransportNames {
    private static final Map<String, String> VALUES = new LinkedHashMap<String, String>();

    static {
        VALUES.put("UDP", "1");
        VALUES.put("TCP", "2");
        VALUES.put("TLS", "3");
    }

    /** The canonical (upper-case) name of a known transport, or null when unknown. */
    public static String resolve(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.US);
        return VALUES.containsKey(key) ? key : null;
    }

    /** The numeric value of a transport as text, or null when the name is unknown. */
    public static String getTransportValue(String name) {
        String key = resolve(name);
        return key == null ? null : VALUES.get(key);
    }
}
