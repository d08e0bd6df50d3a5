/*
 * Tests this device's core binder against a peer on the same bus. setUp mounts storage, starts and
 * initialises the core, then starts the peer; tearDown disconnects the peer and stops the core.
 * Listener callbacks land in three shared lists, events, contents and thumbnails, which the tests
 * poll with Wait.until while the main looper runs. The tests cover the share list's parent and
 * child rules, finding and losing the peer, refusing names that do not parse, browsing and
 * refreshing shared folders, joining again after a drop or a core restart, cached thumbnails, and
 * pushing paths.
 */
package com.zaltenix.corestorage;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.alljoyn.simpleservice.SimpleService;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alljoyn.bus.BusAttachment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** This device's binder against a second device: another bus attachment in this JVM with its own SimpleService. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {
    /**
     * The peer advertises this name, and the binder must read id 7, name "peer" and type PC out of
     * it, as devicesAreFoundAndDroppedWhenTheyGoAway checks.
     */
    static final String PEER = "synergystorage.server.DEVICE_ID7.NAMEpeer.TYPEPC";
    private CoreService.CoreServiceBinder binder;
    private BusAttachment peerBus;
    private SimpleService peer;
    /**
     * The name gets a nanoTime suffix so each run has its own shared folder.
     */
    private File shared;
    private final List<String> events = new ArrayList<>();
    private final List<JavaFolder> contents = new ArrayList<>();
    private final List<Bitmap> thumbnails = new ArrayList<>();

    @Before public void setUp() throws Exception {
        shared = new File(Host.mountStorage(), "shared" + System.nanoTime());
        binder = Host.startCore();
        // startCore returns a binder that has not been initialised yet, so init must come before
        // the binder is used.
        binder.init();
        startPeer();
    }

    private void startPeer() {
        peerBus = new BusAttachment("peer", BusAttachment.RemoteMessage.Receive);
        peerBus.connect();
        peer = new SimpleService(peerBus, RuntimeEnvironment.getApplication(), PEER);
        // The peer reports this port, which comes back as the device's HTTP URL together with the
        // loopback address that Host.startCore gave Wi-Fi.
        peer.setHttpPort(4999);
        peer.start();
    }

    @After public void tearDown() throws Exception {
        peerBus.disconnect();
        Host.stopCore(binder);
    }

    /**
     * Waits until discovery has listed something, then takes the first entry; the tests expect the
     * peer to be the only device.
     */
    private DeviceInfo peerDevice() {
        Wait.until(() -> !binder.GetDeviceList().isEmpty());
        return binder.GetDeviceList().get(0);
    }

    private CoreShareFileListener shareListener() {
        return new CoreShareFileListener() {
            public void updateImageThumbNails(Bitmap bitmap) { thumbnails.add(bitmap); }
            public void updateShareContent(JavaFolder f) { contents.add(f); }
            public void startWaiting() { events.add("startWaiting"); }
            public void stopWaiting() { events.add("stopWaiting"); }
        };
    }

    /**
     * Creates missing parent folders, so names such as "docs/b.txt" work; each file holds three
     * bytes.
     */
    private File write(String name) throws Exception {
        File f = new File(shared, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f;
    }

    @Test public void shareListKeepsTopLevelPathsOnly() throws Exception {
        String dir = shared.getPath(), sub = dir + "/sub";
        binder.AddShareFile(sub);
        // A path under one that is already shared is refused with this message and is not added.
        assertEquals("The parent directory of the path has been shared", binder.AddShareFile(sub + "/deeper"));
        binder.AddShareFile(dir);
        // Sharing the parent takes the place of the child already listed, leaving only the
        // top-level path.
        assertEquals(List.of(dir), binder.GetShareList());
        // Removal needs the exact string, so the path with a trailing slash leaves the list
        // unchanged.
        binder.DeleteShareFile(dir + "/");
        assertEquals(List.of(dir), binder.GetShareList());
        binder.DeleteShareFile(dir);
        assertEquals(List.of(), binder.GetShareList());

        // A sibling whose name starts with a shared folder's name is neither its child nor parent.
        binder.AddShareFile(dir);
        // Shows that the prefix check is done per path segment. The message is compared exactly,
        // including its double space.
        assertEquals("Share the path  successfully", binder.AddShareFile(dir + "x"));
        binder.DeleteShareFile(dir);
        binder.AddShareFile(dir);
        // New entries go to the end: dir + "x" stayed while dir was removed and added again.
        assertEquals(List.of(dir + "x", dir), binder.GetShareList());
    }

    @Test public void devicesAreFoundAndDroppedWhenTheyGoAway() {
        binder.setDeviceListener(new CoreDeviceListener() {
            public void updateDeviceList(List<DeviceInfo> list) { events.add("update " + list.size()); }
            public void startWaiting() { events.add("startWaiting"); }
            public void stopWaiting() { events.add("stopWaiting"); }
            public void showMessage(String message) { }
        });
        DeviceInfo device = peerDevice();
        assertEquals(1, binder.GetDeviceList().size());
        assertEquals("peer", device.getM_devicename());
        assertEquals("PC", device.getM_type());
        assertEquals("7", device.getM_deviceid());
        // Finding the peer must both report a list of one and stop the waiting state.
        Wait.until(() -> events.contains("update 1"));
        assertTrue(events.contains("stopWaiting"));

        peer.stop();
        // Stopping the peer's service must drop it from the list and start waiting again.
        Wait.until(() -> events.contains("startWaiting"));
        assertTrue(binder.GetDeviceList().isEmpty());
    }

    @Test public void advertisedNamesThatDoNotParseAreNotListed() {
        // The first name lacks the id, name and type parts, and the second lacks the type. Only
        // the third name and PEER must be listed, so the count settles at two.
        peerBus.advertiseName("synergystorage.server.X", (short) 1);
        peerBus.advertiseName("synergystorage.server.DEVICE_ID9.NAMEnotype", (short) 1);
        peerBus.advertiseName("synergystorage.server.DEVICE_ID8.NAMEok.TYPEPHONE", (short) 1);
        Wait.until(() -> binder.GetDeviceList().size() == 2);
        List<String> ids = new ArrayList<>();
        for (DeviceInfo d : binder.GetDeviceList()) ids.add(d.getM_deviceid());
        assertTrue(ids.containsAll(Arrays.asList("7", "8")));
    }

    @Test public void browsingAFolderTheDeviceShares() throws Exception {
        write("a.txt");
        write("docs/b.txt");
        binder.AddShareFile(shared.getPath());
        DeviceInfo device = peerDevice();
        binder.setShareFileListener(shareListener());
        binder.ConnectDevice(device);
        // Connecting delivers the share root through updateShareContent and fills in the device's
        // HTTP URL. The test waits for both because they may arrive separately.
        Wait.until(() -> contents.size() == 1 && device.getM_httpserverurl() != null);
        assertEquals("http://127.0.0.1:4999", device.getM_httpserverurl());
        JavaFolder root = contents.get(0);
        assertEquals(-1, root.getRootLevel());
        JavaFolder folder = root.getSubFolderList().get(0);
        assertEquals(shared.getName(), folder.getName());

        // Asks for the children of the shared folder. The result must hang under the same root
        // instance, as assertSame checks below.
        binder.getFolderChildren(device, root, folder);
        Wait.until(() -> contents.size() == 2);
        JavaFolder children = contents.get(1);
        assertEquals("docs", children.getSubFolderList().get(0).getName());
        assertEquals("a.txt", children.getSubFileList().get(0).getName());
        assertSame(root, children.getParent());

        write("c.txt");
        // A refresh must pick up c.txt, written after the first listing, giving two files.
        binder.getRemoteFileDataByRefresh(device, children);
        Wait.until(() -> contents.size() == 3);
        assertEquals(2, contents.get(2).getSubFileList().size());

        // After the session is dropped, asking for the root again must still deliver a new root.
        binder.DisSession();
        binder.getShareDataRoot(device);
        Wait.until(() -> contents.size() == 4);
        assertEquals(-1, contents.get(3).getRootLevel());
    }

    @Test public void aDeviceThatDroppedTheSessionCanBeJoinedAgain() {
        binder.setShareFileListener(shareListener());
        binder.ConnectDevice(peerDevice());
        Wait.until(() -> contents.size() == 1);
        // Disconnecting the peer's bus stands for the device going away. startPeer then builds a
        // new bus and service under the same name, which must be joinable.
        peerBus.disconnect();
        Wait.until(() -> events.contains("startWaiting") && binder.GetDeviceList().isEmpty());
        startPeer();
        binder.ConnectDevice(peerDevice());
        Wait.until(() -> contents.size() == 2);
    }

    @Test public void aRestartedCoreReachesTheDeviceAgain() throws Exception {
        peerDevice();
        // stopCore and then init on the same binder must give a core that finds the peer again.
        Host.stopCore(binder);
        binder.init();
        binder.setShareFileListener(shareListener());
        binder.ConnectDevice(peerDevice());
        Wait.until(() -> contents.size() == 1);
    }

    @Test public void thumbnailsComeBackFromTheDeviceAndAreCached() throws Exception {
        File picture = write("p.jpg");
        binder.AddShareFile(shared.getPath());
        DeviceInfo device = peerDevice();
        binder.setShareFileListener(shareListener());
        binder.ConnectDevice(device);
        Wait.until(() -> contents.size() == 1);
        // The first request finds nothing cached, returns null and fetches in the background. The
        // bitmap then arrives through updateImageThumbNails.
        assertNull(binder.getThumbnails(device, picture.getPath()));
        Wait.until(() -> thumbnails.size() == 1);
        // The second request returns the very Bitmap instance that was delivered, so it came from
        // the cache.
        assertSame(thumbnails.get(0), binder.getThumbnails(device, picture.getPath()));
        // A refresh fetches again even though the thumbnail is cached, which brings a second
        // callback.
        binder.getThumbnailsRefresh(device, picture.getPath());
        Wait.until(() -> thumbnails.size() == 2);
    }

    @Test public void pushedPathsReachTheOtherDevice() {
        final List<String> received = new ArrayList<>();
        peer.setPushReceiver(list -> received.addAll(list));
        // The push returns true, and the peer's receiver must get both paths in the order sent.
        assertTrue(binder.PushResourceToDevice(peerDevice(), Arrays.asList("/a.jpg", "/b.mp3")));
        Wait.until(() -> received.size() == 2);
        assertEquals(Arrays.asList("/a.jpg", "/b.mp3"), received);
    }
}
