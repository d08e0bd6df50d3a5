/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

public class SessionOpts {
    public static final byte TRAFFIC_MESSAGES = 0x01;
    public static final byte PROXIMITY_ANY = (byte) 0xFF;
    public static final short TRANSPORT_ANY = (short) 0xFFFF;

    public byte traffic;
    public boolean isMultipoint;
    public byte proximity;
    public short transports;

    public SessionOpts() {
        this(TRAFFIC_MESSAGES, false, PROXIMITY_ANY, TRANSPORT_ANY);
    }

    public SessionOpts(byte traffic, boolean isMultipoint, byte proximity, short transports) {
        this.traffic = traffic;
        this.isMultipoint = isMultipoint;
        this.proximity = proximity;
        this.transports = transports;
    }
}
