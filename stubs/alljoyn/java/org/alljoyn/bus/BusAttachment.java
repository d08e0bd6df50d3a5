/* Stand-in for the AllJoyn Java binding: an in-process bus on which every BusAttachment in the JVM is a peer. */
package org.alljoyn.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One peer of the in-process bus. Names advertised by a peer are found by every connected peer
 * looking for a matching prefix; a joined session lets a peer call the objects another peer
 * registered, through a ProxyBusObject.
 */
public class BusAttachment {
    public enum RemoteMessage {
        Ignore, Receive
    }

    public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 0x4;

    private static final Object LOCK = new Object();
    private static final List<BusAttachment> CONNECTED = new ArrayList<BusAttachment>();
    /** Well-known and unique names to their owner. */
    private static final Map<String, BusAttachment> OWNERS = new HashMap<String, BusAttachment>();
    /** Advertised names to their transports. */
    private static final Map<String, Short> ADVERTISED = new HashMap<String, Short>();
    private static final Map<String, BusAttachment> ADVERTISERS = new HashMap<String, BusAttachment>();
    /** Session id to its two ends. */
    private static final Map<Integer, BusAttachment[]> SESSIONS = new HashMap<Integer, BusAttachment[]>();
    private static final AtomicInteger COUNTER = new AtomicInteger(1);
    /** Bus callbacks run on their own thread, as the real bus delivers them. */
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "alljoyn-callbacks");
        t.setDaemon(true);
        return t;
    });
    private static volatile Thread dispatchThread;
    private static final ExecutorService DISPATCH = Executors.newSingleThreadExecutor(r -> {
        dispatchThread = new Thread(r, "alljoyn-dispatch");
        dispatchThread.setDaemon(true);
        return dispatchThread;
    });
    private static final ThreadLocal<Deque<MessageContext>> CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private final String uniqueName = ":stub." + COUNTER.getAndIncrement();
    private final Map<String, BusObject> objects = new HashMap<String, BusObject>();
    private final List<BusListener> listeners = new ArrayList<BusListener>();
    private final List<String> prefixes = new ArrayList<String>();
    private final Map<Short, SessionPortListener> ports = new HashMap<Short, SessionPortListener>();
    private final Map<Integer, SessionListener> sessionListeners = new HashMap<Integer, SessionListener>();

    /**
     * Both arguments are ignored in this stub, so a peer takes calls from every other peer; in
     * AllJoyn, RemoteMessage.Ignore keeps messages from other devices out.
     */
    public BusAttachment(String applicationName, RemoteMessage policy) {
    }

    public BusAttachment(String applicationName) {
        this(applicationName, RemoteMessage.Ignore);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * This is empty in this stub; in AllJoyn it lets the callback that is running make blocking
     * bus calls.
     */
    public void enableConcurrentCallbacks() {
    }

    public Status registerBusObject(BusObject obj, String path) {
        synchronized (LOCK) {
            if (objects.containsKey(path)) {
                return Status.BUS_OBJ_ALREADY_EXISTS;
            }
            objects.put(path, obj);
            return Status.OK;
        }
    }

    public void unregisterBusObject(BusObject obj) {
        synchronized (LOCK) {
            objects.values().remove(obj);
        }
    }

    public void registerBusListener(BusListener listener) {
        synchronized (LOCK) {
            listeners.add(listener);
        }
    }

    public Status connect() {
        synchronized (LOCK) {
            if (!CONNECTED.contains(this)) {
                CONNECTED.add(this);
                OWNERS.put(uniqueName, this);
            }
            return Status.OK;
        }
    }

    public void disconnect() {
        synchronized (LOCK) {
            for (Map.Entry<String, BusAttachment> e : new ArrayList<Map.Entry<String, BusAttachment>>(ADVERTISERS.entrySet())) {
                if (e.getValue() == this) {
                    cancelAdvertiseName(e.getKey(), ADVERTISED.get(e.getKey()));
                }
            }
            for (Integer id : new ArrayList<Integer>(SESSIONS.keySet())) {
                BusAttachment[] ends = SESSIONS.get(id);
                if (ends[0] == this || ends[1] == this) {
                    endSession(id, ends[0] == this ? ends[1] : ends[0]);
                }
            }
            OWNERS.values().removeIf(v -> v == this);
            CONNECTED.remove(this);
            prefixes.clear();
        }
    }

    public Status findAdvertisedName(String namePrefix) {
        synchronized (LOCK) {
            if (!CONNECTED.contains(this)) {
                return Status.BUS_NOT_CONNECTED;
            }
            prefixes.add(namePrefix);
            for (Map.Entry<String, Short> e : ADVERTISED.entrySet()) {
                if (e.getKey().startsWith(namePrefix)) {
                    notifyFound(this, e.getKey(), e.getValue(), namePrefix, true);
                }
            }
            return Status.OK;
        }
    }

    /**
     * The flags are ignored, so a name another peer owns is always refused. AllJoyn refuses it
     * outright only with ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE, and without that flag the request
     * may be queued.
     */
    public Status requestName(String name, int flags) {
        synchronized (LOCK) {
            if (!CONNECTED.contains(this)) {
                return Status.BUS_NOT_CONNECTED;
            }
            BusAttachment owner = OWNERS.get(name);
            if (owner != null && owner != this) {
                return Status.DBUS_REQUEST_NAME_REPLY_EXISTS;
            }
            OWNERS.put(name, this);
            return Status.OK;
        }
    }

    public Status releaseName(String name) {
        synchronized (LOCK) {
            return OWNERS.remove(name, this) ? Status.OK : Status.FAIL;
        }
    }

    public Status advertiseName(String name, short transports) {
        synchronized (LOCK) {
            if (!CONNECTED.contains(this)) {
                return Status.BUS_NOT_CONNECTED;
            }
            ADVERTISED.put(name, transports);
            ADVERTISERS.put(name, this);
            for (BusAttachment peer : CONNECTED) {
                for (String prefix : peer.prefixes) {
                    if (name.startsWith(prefix)) {
                        notifyFound(peer, name, transports, prefix, true);
                    }
                }
            }
            return Status.OK;
        }
    }

    /**
     * The transports argument is ignored, so the name is withdrawn from every transport it was
     * advertised on at once; AllJoyn stops advertising only on the transports passed.
     */
    public Status cancelAdvertiseName(String name, short transports) {
        synchronized (LOCK) {
            if (ADVERTISERS.get(name) != this) {
                return Status.FAIL;
            }
            short advertised = ADVERTISED.remove(name);
            ADVERTISERS.remove(name);
            for (BusAttachment peer : CONNECTED) {
                for (String prefix : peer.prefixes) {
                    if (name.startsWith(prefix)) {
                        notifyFound(peer, name, advertised, prefix, false);
                    }
                }
            }
            return Status.OK;
        }
    }

    private static void notifyFound(BusAttachment peer, final String name, final short transport,
            final String prefix, final boolean found) {
        for (final BusListener listener : new ArrayList<BusListener>(peer.listeners)) {
            CALLBACKS.execute(() -> {
                if (found) {
                    listener.foundAdvertisedName(name, transport, prefix);
                } else {
                    listener.lostAdvertisedName(name, transport, prefix);
                }
            });
        }
    }

    /**
     * The opts are ignored, and binding a port that is already bound just replaces its listener
     * and returns OK, where AllJoyn refuses a port that is already bound.
     */
    public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
        synchronized (LOCK) {
            ports.put(sessionPort.value, listener);
            return Status.OK;
        }
    }

    public Status unbindSessionPort(short sessionPort) {
        synchronized (LOCK) {
            return ports.remove(sessionPort) != null ? Status.OK : Status.FAIL;
        }
    }

    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
            SessionOpts opts, SessionListener listener) {
        BusAttachment host;
        SessionPortListener portListener;
        synchronized (LOCK) {
            host = OWNERS.get(sessionHost);
            Short transports = ADVERTISED.get(sessionHost);
            if (host == null || !CONNECTED.contains(this)
                    || (transports != null && (transports & opts.transports) == 0) || opts.transports == 0) {
                return Status.JOIN_SESSION_REPLY_UNREACHABLE;
            }
            portListener = host.ports.get(sessionPort);
        }
        if (portListener == null) {
            return Status.JOIN_SESSION_REPLY_NO_SESSION;
        }
        // The host's port listener runs here on the joiner's own thread, while AllJoyn delivers
        // these calls on the bus's callback thread.
        if (!portListener.acceptSessionJoiner(sessionPort, uniqueName, opts)) {
            return Status.JOIN_SESSION_REPLY_REJECTED;
        }
        int id = COUNTER.getAndIncrement();
        synchronized (LOCK) {
            SESSIONS.put(id, new BusAttachment[] { this, host });
            sessionListeners.put(id, listener);
        }
        sessionId.value = id;
        portListener.sessionJoined(sessionPort, id, uniqueName);
        return Status.OK;
    }

    public Status leaveSession(int sessionId) {
        synchronized (LOCK) {
            BusAttachment[] ends = SESSIONS.get(sessionId);
            if (ends == null || (ends[0] != this && ends[1] != this)) {
                return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
            }
            endSession(sessionId, ends[0] == this ? ends[1] : ends[0]);
            return Status.OK;
        }
    }

    /** Ends the session; the other end, if it listens, loses it. */
    private static void endSession(final int id, BusAttachment other) {
        SESSIONS.remove(id);
        final SessionListener lost = other.sessionListeners.remove(id);
        for (BusAttachment end : CONNECTED) {
            end.sessionListeners.remove(id);
        }
        if (lost != null) {
            CALLBACKS.execute(() -> lost.sessionLost(id, 1));
        }
    }

    public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        return new ProxyBusObject(this, busName, objPath, sessionId);
    }

    /** The sender and session of the bus call this thread is handling. */
    public MessageContext getMessageContext() {
        return CONTEXT.get().peek();
    }

    /** Runs a proxy call on the object at that path of the peer that owns busName. */
    Object call(String busName, String path, int sessionId, Method method, Object[] args) throws BusException {
        BusObject target;
        synchronized (LOCK) {
            BusAttachment owner = OWNERS.get(busName);
            BusAttachment[] ends = SESSIONS.get(sessionId);
            if (owner == null || ends == null || (ends[0] != this && ends[1] != this)
                    || (ends[0] != owner && ends[1] != owner)) {
                throw new BusException("no session " + sessionId + " with " + busName);
            }
            target = owner.objects.get(path);
        }
        if (target == null || !method.getDeclaringClass().isInstance(target)) {
            throw new BusException("no object implementing " + method.getDeclaringClass().getName() + " at " + path);
        }
        final BusObject object = target;
        Callable<Object> dispatch = () -> {
            Deque<MessageContext> stack = CONTEXT.get();
            stack.push(new MessageContext(uniqueName, sessionId));
            try {
                return method.invoke(object, args);
            } finally {
                stack.pop();
            }
        };
        try {
            // Calls are handled on the bus's own thread, as a remote device would handle them;
            // a call made while handling one (a reply to the caller) runs in place.
            return Thread.currentThread() == dispatchThread ? dispatch.call() : DISPATCH.submit(dispatch).get();
        } catch (ExecutionException | InvocationTargetException e) {
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            if (cause instanceof BusException) {
                throw (BusException) cause;
            }
            throw new BusException("call failed: " + cause, cause);
        } catch (Exception e) {
            throw new BusException("call failed: " + e, e);
        }
    }
}
