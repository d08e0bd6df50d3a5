/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

/** Values that a bus call fills in for its caller. */
public class Mutable {
    public static class IntegerValue {
        public int value;

        public IntegerValue() {
        }
    }

    public static class ShortValue {
        public short value;

        public ShortValue(short value) {
            this.value = value;
        }
    }
}
