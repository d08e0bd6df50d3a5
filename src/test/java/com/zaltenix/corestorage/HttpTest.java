/*
 * Tests the core's HTTP server and download client against each other in one process. setUp makes
 * a served folder and an into folder on fresh storage, starts and initialises the core, and
 * registers callbacks. The server callbacks record the address, the port and transfer progress,
 * and they answer path lookups. The download callbacks log their outcomes to events. It then
 * starts the server and waits for its port. The tests download served files and check the bytes,
 * progress, failures, stop, cancel and a redirected key; they use hold to pause the server
 * mid-request.
 */
package com.zaltenix.corestorage;

import static org.junit.Assert.*;

import com.example.libevent2.UpdateDownloadPress;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.alljoyn.simpleservice.FC_GetDeviceInfo;
import com.syvovio.alljoyn.simpleservice.Interface_SimpleInterface;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private CoreService.CoreServiceBinder binder;
    private File served, into;
    private int port;
    private String ip;
    /**
     * Callbacks run on worker threads while the test thread polls, so both lists are synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> transfers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Written by the test thread and read in the server's callback thread.
     */
    private volatile String redirectKey, redirectTo;
    private volatile CountDownLatch hold;
    /**
     * The last progress report, checked after a download completes.
     */
    private long lastPart, lastTotal;

    @Before public void setUp() throws Exception {
        File sd = Host.mountStorage();
        served = new File(sd, "served");
        into = new File(sd, "into");
        served.mkdirs();
        into.mkdirs();
        binder = Host.startCore();
        binder.init();
        binder.setCoreHttpServerCBFunction(new CoreHttpServerCB() {
            public String onGetRealFullPath(String key) {
                // Read once into a local so the check and the await use the same latch, even if
                // tearDown clears hold meanwhile.
                CountDownLatch h = hold;
                if (h != null) {
                    events.add("held");
                    // An interrupt just ends the wait, and the lookup goes on.
                    try { h.await(); } catch (InterruptedException e) { }
                }
                // Any key other than redirectKey gets null. The plain downloads below show the
                // requested path is then served as it is.
                return key.equals(redirectKey) ? redirectTo : null;
            }
            // setUp waits for this callback to set a non-zero port before any test runs.
            public void onHttpServerStart(String address, int p) { ip = address; port = p; }
            public void onHttpServerStop() { }
            public void onTransportUpdata(String savePath, String key, long totalSize, long currentSize, long speed) {
                transfers.add(key + " " + currentSize + "/" + totalSize);
            }
            public void recivePushResources(List<String> pathlist) { }
        });
        binder.setDownloadCBInterface(new CoreDownloadProgressCB() {
            public void onDownloadOK(String path) { events.add("ok " + path); }
            public void onDownloadProgress(UpdateDownloadPress p) { lastPart = p.part; lastTotal = p.total; }
            public void onDownloadStop(String path) { events.add("stop " + path); }
            public void onDownloadCancel(String path) { events.add("cancel " + path); }
            public void onDownloadFailt(String path) { events.add("fail " + path); }
            public void onConnectError(String path) { events.add("error " + path); }
        });
        assertTrue(binder.StartHttpServer("/", RuntimeEnvironment.getApplication()));
        Wait.until(() -> port != 0);
    }

    @After public void tearDown() throws Exception {
        hold = null;
        Host.stopCore(binder);
    }

    private File serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so a given size always produces the same bytes.
        new Random(size).nextBytes(data);
        File f = new File(served, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private String base() {
        return "http://" + ip + ":" + port;
    }

    @Test public void serverStartsAndTheServiceGivesItsAddress() throws Exception {
        assertEquals("127.0.0.1", ip);
        BusAttachment other = new BusAttachment("other", BusAttachment.RemoteMessage.Receive);
        other.connect();
        String local = FC_GetDeviceInfo.GetDeviceServicename(RuntimeEnvironment.getApplication());
        Mutable.IntegerValue session = new Mutable.IntegerValue();
        // Joining is retried inside the loop until it returns OK, since the local service may not
        // be reachable at once.
        Wait.until(() -> other.joinSession(local, (short) 42, session, new SessionOpts(), new SessionListener()) == Status.OK);
        Interface_SimpleInterface service = other.getProxyBusObject(local, "/SimpleService", session.value,
                new Class<?>[] {Interface_SimpleInterface.class}).getInterface(Interface_SimpleInterface.class);
        // The service's reported URL must equal the address and port from onHttpServerStart.
        assertEquals(base(), service.GetHttpURL());
        other.disconnect();
    }

    @Test public void fileFromAnotherDeviceDownloadsByteForByteWithProgress() throws Exception {
        File source = serve("big.bin", 300000);
        DeviceInfo device = new DeviceInfo();
        device.setM_httpserverurl(base());
        // The target folder ends in a slash. Completion is reported under the full URL, base plus
        // source path.
        assertTrue(binder.getShareFileDownload(device, source.getPath(), into.getPath() + "/"));
        String url = base() + source.getPath();
        Wait.until(() -> events.contains("ok " + url));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(into, "big.bin").toPath()));
        // The last progress report must show the whole file: 300000 of 300000 bytes.
        assertEquals(300000, lastPart);
        assertEquals(300000, lastTotal);
        // The server reports transfer progress keyed by the requested path, without the base.
        assertTrue(transfers.contains(source.getPath() + " 300000/300000"));
    }

    @Test public void missingFileFailsAndAClosedPortIsAConnectionError() throws Exception {
        String missing = base() + served.getPath() + "/none.bin";
        binder.DownloadHttpFile("xiaomi2", missing, into.getPath());
        // Port 0 makes the system pick a free port. Closing it at once leaves a port with nothing
        // listening, so the second download must fail to connect.
        ServerSocket s = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + s.getLocalPort() + "/x.bin";
        s.close();
        binder.DownloadHttpFile("xiaomi2", closed, into.getPath());
        // A missing file must produce a failure event, while the closed port must produce a
        // connection error.
        Wait.until(() -> events.contains("fail " + missing) && events.contains("error " + closed));
    }

    @Test public void runningDownloadsStopAndCancel() throws Exception {
        File source = serve("slow.bin", 1000);
        String url = base() + source.getPath();
        File target = new File(into, "slow.bin");
        // The latch stalls the server inside onGetRealFullPath, which keeps the download in flight
        // until the stop call is made.
        hold = new CountDownLatch(1);
        binder.DownloadHttpFile("xiaomi2", url, into.getPath());
        Wait.until(() -> events.contains("held"));
        // Downloads are stopped and cancelled by their target path, not by URL.
        binder.stopDownload(target.getPath());
        hold.countDown();
        Wait.until(() -> events.contains("stop " + url));

        events.clear();
        hold = new CountDownLatch(1);
        binder.DownloadHttpFile("xiaomi2", url, into.getPath());
        Wait.until(() -> events.contains("held"));
        binder.cancelDownload(target.getPath());
        hold.countDown();
        Wait.until(() -> events.contains("cancel " + url));
        // Cancelling, unlike stopping, must leave no target file behind.
        assertFalse(target.exists());
    }

    @Test public void theAppsRedirectDecidesWhichFileIsServed() throws Exception {
        File real = serve("real.bin", 5000);
        // The server passes the request path to onGetRealFullPath, which maps this virtual key to
        // a real file. The result is saved under the key's own file name.
        redirectKey = "/virtual/name.bin";
        redirectTo = real.getPath();
        binder.DownloadHttpFile("xiaomi2", base() + redirectKey, into.getPath());
        Wait.until(() -> events.contains("ok " + base() + redirectKey));
        assertArrayEquals(Files.readAllBytes(real.toPath()), Files.readAllBytes(new File(into, "name.bin").toPath()));
    }
}
