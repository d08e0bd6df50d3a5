/*
 * Drives the nearby-devices and remote-shares screens under Robolectric against a second bus
 * attachment, started in the same process, that advertises itself as a device named "peer" and
 * serves files through the app's own HTTP port. Each test calls launch() first, which mounts
 * storage, starts the main screen and gives Wait.until the condition that service_port is set,
 * because startPeer() hands that port to the peer. openShares() builds on openDevices(): it lets
 * the peer appear as the single child of group 0, clicks it, and expects the share list to show
 * the test's shared folder. Row text is read by inflating each row afresh through the adapter.
 */
package com.syvovio.screens;

import static com.syvovio.screens.MainScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvovio.alljoyn.simpleservice.SimpleService;
import com.syvovio.childactivity.NetActivity;
import com.syvovio.childactivity.NetShareActivity;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;
import com.zaltenix.corestorage.CoreApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.alljoyn.bus.BusAttachment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Nearby devices and their shares, against a second device on the bus sharing a folder. */
@RunWith(RobolectricTestRunner.class)
public class NetScreensTest {
    /**
     * Set only by startPeer(), so tests launched without a peer leave it null and tearDown skips
     * the disconnect.
     */
    private BusAttachment peerBus;
    private SimpleService peer;
    /**
     * A folder on the mounted storage named with System.nanoTime(), so it differs per launch;
     * launch() only names it, and write() or mkdirs() creates it.
     */
    private File shared;
    private MainActivity main;

    @After public void tearDown() throws Exception {
        // FileUtil.isOperating is static, so it is cleared here before the next test starts.
        FileUtil.isOperating = false;
        if (peerBus != null) peerBus.disconnect();
        Host.stopCore(Host.core);
    }

    /**
     * Writes size pseudo-random bytes under the shared folder, creating parent folders such as
     * "sub/". Random is seeded with the size, so the same name and size always give the same
     * content; the download test compares the 50000-byte file byte for byte.
     */
    private File write(String name, int size) throws Exception {
        File f = new File(shared, name);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    private void launch(boolean withPeer) throws Exception {
        shared = new File(Host.mountStorage(), "shared" + System.nanoTime());
        main = (MainActivity) Host.launch(false);
        // The peer is told this port, so it must be non-zero before startPeer() runs.
        Wait.until(() -> SSApplication.service_port != 0);
        if (withPeer) startPeer();
    }

    private void startPeer() {
        peerBus = new BusAttachment("peer", BusAttachment.RemoteMessage.Receive);
        peerBus.connect();
        // The adapter row the tests look for reads "peer", the text after NAME in this advertised
        // name.
        peer = new SimpleService(peerBus, RuntimeEnvironment.getApplication(), "synergystorage.server.DEVICE_ID7.NAMEpeer.TYPEPC");
        // Points the peer at the app's own local HTTP server, so files requested from the peer are
        // served from this same process's storage.
        peer.setHttpPort(SSApplication.service_port);
        peer.start();
    }

    private NetActivity openDevices() throws Exception {
        main.findViewById(R.id.relativeLayout3).performClick();
        return Host.next(NetActivity.class);
    }

    private ListView openShares() throws Exception {
        NetActivity devices = openDevices();
        ExpandableListView list = devices.findViewById(R.id.netsListView);
        // The peer must be the single child of group 0 before child (0, 0) can be clicked.
        Wait.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        devices.onChildClick(list, null, 0, 0, 0);
        NetShareActivity shares = Host.next(NetShareActivity.class);
        ListView rows = shares.findViewById(R.id.sharesListView);
        // The share list fills in later; the shared folder's row is the sign that the peer's
        // shares have arrived.
        Wait.until(() -> rows.getAdapter() != null && position(rows, shared.getName()) >= 0);
        return rows;
    }

    /**
     * Inflates a new row view with no recycled view and reads its share_name text, so it reflects
     * the adapter's current data rather than a row on screen.
     */
    private static String name(ListView rows, int position) {
        return ((android.widget.TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.share_name)).getText().toString();
    }

    /**
     * Linear scan by exact name returning the first match, or -1 when absent; each call inflates
     * every row, so calling it inside a Wait.until condition is costly on long lists.
     */
    static int position(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) if (name(rows, i).equals(name)) return i;
        return -1;
    }

    private void open(ListView rows, String name) {
        // The row may arrive only after a refresh, so its presence is waited for before the
        // position is looked up again for the tap.
        Wait.until(() -> position(rows, name) >= 0);
        tapRow(rows, position(rows, name));
    }

    @Test public void devicesAreListedByGroupAndDropWhenGone() throws Exception {
        launch(false);
        NetActivity devices = openDevices();
        // A waiting dialog is expected while no device is known yet; it has to be gone once the
        // peer shows up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        startPeer();
        ExpandableListView list = devices.findViewById(R.id.netsListView);
        Wait.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("peer", adapter.getChild(0, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        peer.stop();
        // After peer.stop() the device is expected to drop out, leaving group 0 with no children.
        Wait.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }

    @Test public void withNoDeviceTheWaitEndsInAToast() throws Exception {
        launch(false);
        openDevices();
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Advances the main looper six seconds of virtual time, enough for the search wait to give
        // up with no peer started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(waiting.isShowing());
        assertEquals("未发现网络设备", toast());
    }

    @Test public void aSharedFolderOpensSubfoldersFirstAndBackLeaves() throws Exception {
        launch(true);
        write("z.txt", 3);
        write("sub/inner.txt", 3);
        Host.core.AddShareFile(shared.getPath());
        ListView rows = openShares();
        open(rows, shared.getName());
        // The shared folder holds "sub" and "z.txt", so exactly two rows are expected, with the
        // folder first.
        Wait.until(() -> rows.getAdapter().getCount() == 2 && name(rows, 0).equals("sub"));
        assertEquals("z.txt", name(rows, 1));
        open(rows, "sub");
        Wait.until(() -> position(rows, "inner.txt") == 0);
        NetShareActivity shares = (NetShareActivity) rows.getContext();
        // Three backs walk out one level each: from "sub" to the shared folder (z.txt second),
        // then to the share list (the shared folder first), and the third finishes the activity.
        shares.onBackPressed();
        Wait.until(() -> position(rows, "z.txt") == 1);
        shares.onBackPressed();
        Wait.until(() -> position(rows, shared.getName()) == 0);
        shares.onBackPressed();
        assertTrue(shares.isFinishing());
    }

    @Test public void refreshRereadsTheFolder() throws Exception {
        launch(true);
        write("a.txt", 3);
        Host.core.AddShareFile(shared.getPath());
        ListView rows = openShares();
        open(rows, shared.getName());
        Wait.until(() -> position(rows, "a.txt") >= 0);
        // b.txt is written after the first listing, so it only shows if share_path_back makes the
        // screen read the folder again.
        write("b.txt", 3);
        ((NetShareActivity) rows.getContext()).findViewById(R.id.share_path_back).performClick();
        Wait.until(() -> position(rows, "b.txt") >= 0);
    }

    @Test public void thumbnailsReplaceThePlaceholder() throws Exception {
        launch(true);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The picture is written directly rather than through write(), so the folder must be
        // created here.
        shared.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(shared, "p.jpg"))) {
            // PNG data under a .jpg name.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.core.AddShareFile(shared.getPath());
        ListView rows = openShares();
        open(rows, shared.getName());
        // The placeholder is green; the remote picture's red shows once its thumbnail has come.
        Wait.until(() -> position(rows, "p.jpg") >= 0 && Color.red(centre(rows, "p.jpg")) > 200);
    }

    /**
     * Returns the colour of the middle pixel of a row's share_image; it assumes the drawable is a
     * BitmapDrawable.
     */
    private static int centre(ListView rows, String name) {
        ImageView image = rows.getAdapter().getView(position(rows, name), null, rows).findViewById(R.id.share_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test public void filesDownloadIntoTheDownloadFolderOrAPickedOne() throws Exception {
        launch(true);
        File picture = write("p.jpg", 50000);
        File text = write("t.txt", 30000);
        // A sibling of the shared folder on the same storage, picked later as the download target
        // for t.txt.
        File picked = new File(shared.getParentFile(), "picked");
        picked.mkdirs();
        Host.core.AddShareFile(shared.getPath());
        ListView rows = openShares();
        open(rows, shared.getName());
        open(rows, "p.jpg");
        // Accepting the download dialog for p.jpg puts the file into
        // SSApplication.download_folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.down_ok).performClick();
        File got = new File(SSApplication.download_folder, "p.jpg");
        Wait.until(() -> toast().equals("下载完成") && got.length() == 50000);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(got.toPath()));
        // The finished download is expected to have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(got.getPath()));

        // Clears the first download's toast so the second wait cannot be satisfied by it.
        ShadowToast.reset();
        open(rows, "t.txt");
        Dialog http = ShadowDialog.getLatestDialog();
        http.findViewById(R.id.http_path_modify).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = picker.findViewById(R.id.file_list);
        // The folder picker is a different list from the share rows, so MainScreensTest.position
        // is used to find "picked" in it.
        tapRow(folders, MainScreensTest.position(folders, "picked"));
        picker.findViewById(R.id.path_ok).performClick();
        http.findViewById(R.id.http_ok).performClick();
        // Relabelled as 后台运行, the button now only hides the dialog.
        http.findViewById(R.id.http_ok).performClick();
        assertFalse(http.isShowing());
        File into = new File(picked, "t.txt");
        Wait.until(() -> toast().equals("下载完成") && into.length() == 30000);
        assertArrayEquals(Files.readAllBytes(text.toPath()), Files.readAllBytes(into.toPath()));
    }

    @Test public void openedBeforeTheCoreIsBoundBackStillLeaves() throws Exception {
        launch(false);
        // With the core binder cleared, NetShareActivity is built on an empty Intent; back must
        // still finish it.
        CoreApp.mBinder = null;
        NetShareActivity shares = Robolectric.buildActivity(NetShareActivity.class, new Intent()).setup().get();
        shares.onBackPressed();
        assertTrue(shares.isFinishing());
    }

    @Test public void aFolderGoneFromTheDeviceSaysSo() throws Exception {
        launch(true);
        write("gone/x.txt", 1);
        Host.core.AddShareFile(shared.getPath());
        ListView rows = openShares();
        open(rows, shared.getName());
        Wait.until(() -> position(rows, "gone") >= 0);
        new File(shared, "gone/x.txt").delete();
        // File.delete() only removes an empty directory, so x.txt goes first.
        new File(shared, "gone").delete();
        open(rows, "gone");
        Wait.until(() -> "共享文件夹/文件已经被删除".equals(ShadowToast.getTextOfLatestToast()));
    }
}
