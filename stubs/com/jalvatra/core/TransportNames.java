/* Stand-in for the SIP engine maker's core alias of the transport name table (not served). */
package com.jalvatra.core;

public class TransportNames extends com.jalvatra.transport.TransportNames {
}
