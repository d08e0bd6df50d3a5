/*
 * Covers the local share list screen (cell 8 of the main grid) and passing files by QR code. Paths
 * go into the share list through Host.core.AddShareFile before the screen opens; the tests then
 * browse, open and unshare them, and check that same-named pictures each get their own thumbnail.
 * The QR test shows a BarCodeActivity code for one file, turns its bitmap into an NV21 frame
 * through frame(), feeds that to the scanner's camera preview callback, and fakes the Wi-Fi
 * connection, so the receive screen downloads the file over the app's own loopback server.
 */
package com.syvovio.screens;

import static com.syvovio.screens.MainScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvovio.childactivity.ReceiveActivity;
import com.syvovio.childactivity.ShareActivity;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.ss.barcode.BarCodeActivity;
import com.syvovio.ss.barcode.MipcaActivityCapture;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ShareAndQrTest {

    @After public void tearDown() throws Exception {
        FileUtil.isOperating = false;
        Host.stopCore(Host.core);
    }

    /**
     * Writes size zero bytes at a relative path, creating parent folders first; picture() uses it
     * with size 0 only to get the folders made.
     */
    private static File write(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test public void sharedPathsAreListedBrowsedOpenedAndUnshared() throws Exception {
        File sd = Host.mountStorage();
        // The file's grandparent is the "docs" folder, which is shared whole with a trailing
        // slash.
        File doc = write(sd, "docs/sub/inner.txt", 1).getParentFile().getParentFile();
        File song = write(sd, "song.mp3", 1);
        MainActivity main = (MainActivity) Host.launch(false);
        Host.core.AddShareFile(doc.getPath() + "/");
        Host.core.AddShareFile(song.getPath());
        tapCell(main.findViewById(R.id.gridView1), 8);
        ShareActivity share = Host.next(ShareActivity.class);
        ListView rows = share.findViewById(R.id.sharesListView);
        assertEquals("docs", rowName(rows, 0));
        assertEquals("song.mp3", rowName(rows, 1));
        // Tapping a shared folder lists its contents, and tapping a file opens it by type; back
        // climbs one level at a time.
        tapRow(rows, 0);
        assertEquals("sub", rowName(rows, 0));
        tapRow(rows, 0);
        assertEquals("inner.txt", rowName(rows, 0));
        tapRow(rows, 0);
        assertEquals("text/plain", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        share.onBackPressed();
        assertEquals("sub", rowName(rows, 0));
        share.onBackPressed();
        assertEquals("docs", rowName(rows, 0));

        // The long click, then a tap on row 0, selects "docs"; control cell 0 and the confirm
        // dialog remove it from the share list, leaving only the song.
        share.onItemLongClick(rows, null, 0, 0);
        tapRow(rows, 0);
        tapCell(share.findViewById(R.id.share_control), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        assertEquals(List.of(song.getPath()), Host.core.GetShareList());
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test public void sameNamedPicturesGetTheirOwnThumbnails() throws Exception {
        File sd = Host.mountStorage();
        File a = picture(sd, "a/p.jpg"), b = picture(sd, "b/p.jpg");
        MainActivity main = (MainActivity) Host.launch(false);
        Host.core.AddShareFile(a.getPath());
        Host.core.AddShareFile(b.getPath());
        tapCell(main.findViewById(R.id.gridView1), 8);
        ListView rows = Host.next(ShareActivity.class).findViewById(R.id.sharesListView);
        Wait.until(() -> thumbnail(rows, 0) != null && thumbnail(rows, 1) != null);
        // Each picture is read and cached on its own, not served the other's cached thumbnail.
        // (Other tests' thumbnail tasks may still write theirs to the same folder.)
        assertEquals(2, new File(SSApplication.CACHE_PATH).list((dir, name) -> name.startsWith("pjpg")).length);
    }

    /**
     * PNG data under whatever name is given, here .jpg; 40x40 pixels of the default fill.
     */
    static File picture(File dir, String name) throws Exception {
        File f = write(dir, name, 0);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A row's thumbnail bytes, once its binding has loaded them. */
    static byte[] thumbnail(ListView rows, int position) {
        // getView is called only to bind the row, which loads the thumbnail into the FileInfo
        // item; until that finishes getIconByte() returns null.
        rows.getAdapter().getView(position, null, rows);
        return ((FileInfo) rows.getAdapter().getItem(position)).getIconByte();
    }

    @Test public void scanningASendersQrCodeDownloadsItsFiles() throws Exception {
        File sd = Host.mountStorage();
        File offered = write(sd, "offer/photo.jpg", 70000);
        MainActivity main = (MainActivity) Host.launch(false);
        // The port must be set before the sender's code is made and the scanner runs.
        Wait.until(() -> SSApplication.service_port != 0);

        ArrayList<String> paths = new ArrayList<>(List.of(offered.getPath()));
        BarCodeActivity sender = org.robolectric.Robolectric.buildActivity(BarCodeActivity.class,
                new Intent().putExtra("share_urls", paths).putExtra("share_state", 202)).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) sender.findViewById(R.id.img_barcode_created)).getDrawable()).getBitmap();

        main.findViewById(R.id.btn_scan).performClick();
        MipcaActivityCapture scanner = Host.next(MipcaActivityCapture.class);
        // The scanner's camera is a private field, read by reflection to learn the preview size
        // and to push a frame into its preview callback.
        Field field = MipcaActivityCapture.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(qr, size.width, size.height));

        ReceiveActivity receive = Host.next(ReceiveActivity.class);
        // After the scan, service_url is expected to be the loopback address with the app's own
        // port.
        assertEquals(SSApplication.service_url, "http://127.0.0.1:" + SSApplication.service_port);
        // The host's part: the phone joins the sender's hotspot.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(SSApplication.ap_ssid);
        shadowOf(joined).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);

        // The offered 70000-byte file is expected under the same name in the download folder, with
        // identical bytes.
        File received = new File(SSApplication.download_folder, "photo.jpg");
        ListView rows = receive.findViewById(R.id.receivesListView);
        Wait.until(() -> received.length() == 70000 && rows.getAdapter() != null
                && position(rows, "photo.jpg") >= 0);
        assertArrayEquals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(received.toPath()));
    }

    /** A camera preview frame (NV21) of the picture, scaled into the middle of a white frame. */
    static byte[] frame(Bitmap picture, int width, int height) {
        // NV21 holds a full-size luma plane then a half-size chroma plane, hence width * height *
        // 3 / 2; only the luma plane is drawn into, and the fill with 255 makes the rest white.
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        // For a 640x480 preview, side is 460, left is 90 and top is 10, leaving a 10-pixel white
        // margin above and below the code.
        int side = Math.min(width, height) - 20, left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour scaling from picture to side; the low byte of the ARGB pixel
                // (the blue channel) decides, below 128 being black (0) and otherwise white (255).
                int pixel = picture.getPixel(x * picture.getWidth() / side, y * picture.getHeight() / side);
                yuv[(top + y) * width + left + x] = (byte) ((pixel & 0xff) < 128 ? 0 : 255);
            }
        }
        return yuv;
    }
}
