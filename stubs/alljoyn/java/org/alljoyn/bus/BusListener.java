/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

/** Hears of names advertised on the bus that match a prefix passed to findAdvertisedName. */
public class BusListener {
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }

    public void lostAdvertisedName(String name, short transport, String namePrefix) {
    }
}
