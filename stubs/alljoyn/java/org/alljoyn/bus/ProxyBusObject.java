/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** The object at a path on a peer, reached through the session the caller joined. */
public class ProxyBusObject {
    private final BusAttachment bus;
    private final String busName;
    private final String path;
    private final int sessionId;

    ProxyBusObject(BusAttachment bus, String busName, String path, int sessionId) {
        this.bus = bus;
        this.busName = busName;
        this.path = path;
        this.sessionId = sessionId;
    }

    public <T> T getInterface(Class<T> iface) {
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(ProxyBusObject.this, args);
                        }
                        return bus.call(busName, path, sessionId, method, args);
                    }
                }));
    }
}
