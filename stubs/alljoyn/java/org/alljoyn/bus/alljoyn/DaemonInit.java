/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/** The in-process bus needs no router daemon. */
public class DaemonInit {
    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
