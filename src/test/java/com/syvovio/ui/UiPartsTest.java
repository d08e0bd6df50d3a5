/*
 * Robolectric tests of single UI parts, each built directly rather than reached through the app.
 * They check the order of the control bar's labels and the progress dialog's counter and button
 * callbacks. They check that ImageLoader puts only the latest requested image into a reused view,
 * and how netAdapter groups devices. They also check that a grid tile for a block with no type
 * still gets a view, and that ShareInfo refuses text that is not a hand-over.
 */
package com.syvovio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.adapter.netAdapter;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.FileInfo;
import com.syvovio.help.ViewEffect;
import com.syvovio.ss.barcode.ShareInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.ss.landscape.adapter.LandsMPicsGridAdapter;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.widget.TestControl;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed plain Activity
     * to use as a context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test public void controlBarCellsFollowTheArrayOrder() {
        TestControl screen = Robolectric.buildActivity(TestControl.class).setup().get();
        GridView bar = screen.findViewById(R.id.gridview_control);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            // Each cell is built through the adapter with no view to reuse, and its label is read
            // from the inflated layout.
            names.add(((TextView) bar.getAdapter().getView(i, null, bar).findViewById(R.id.control_text)).getText().toString());
        }
        // The labels must appear in exactly this order.
        assertEquals(Arrays.asList("删除", "复制", "剪切", "全选", "更多"), names);
    }

    @Test public void progressDialogCountsFromZeroAndReportsItsButtons() {
        final List<String> heard = new ArrayList<>();
        // The total of 7 is what the counter shows after the slash. The three lambdas record which
        // callback ran: hide, cancel and back.
        AlertDialog dialog = ViewEffect.createCustProgressDialog(activity, R.string.title_deleting, 7,
                () -> heard.add("hide"), () -> heard.add("cancel"), d -> heard.add("back"));
        dialog.show();
        assertEquals("0/7", ((TextView) dialog.findViewById(R.id.tvNumber)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's callback may be posted to the main looper, which Wait.until runs until the
        // callback has been heard.
        Wait.until(() -> heard.size() == 1);
        // The positive click may have closed the dialog, so it is shown again before the negative
        // button is pressed.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> heard.size() == 2);
        // Only the two button callbacks ran; the back callback never fired.
        assertEquals(Arrays.asList("hide", "cancel"), heard);
    }

    @Test public void aLateThumbnailNeverLandsInAReboundView() throws Exception {
        File sd = Host.mountStorage();
        File a = new File(sd, "a.png"), b = new File(sd, "b.png");
        Files.write(a.toPath(), new byte[] {1});
        Files.write(b.toPath(), new byte[] {2});
        // The cache is flushed so that results from any earlier use of the loader cannot answer
        // the loads below.
        ImageLoader loader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO, 1, new File(sd, "thumb"));
        loader.fluchCache();
        ImageView view = new ImageView(activity);
        loader.loadImage(a.getPath(), view, false, FileInfo.FileType.IMAGE);
        // The same view is now bound to b, so a result for a that arrives late must be dropped
        // rather than drawn into it.
        loader.loadImage(b.getPath(), view, false, FileInfo.FileType.IMAGE);
        ImageView onlyA = new ImageView(activity);
        // A second view asks only for a, which lets the test wait until a's load has finished.
        loader.loadImage(a.getPath(), onlyA, false, FileInfo.FileType.IMAGE);
        Wait.until(() -> onlyA.getDrawable() != null && view.getDrawable() != null);
        // The sleep gives any stray worker result real time to arrive. The next call then runs the
        // looper once more so anything posted is delivered before the check.
        Thread.sleep(200);
        Wait.until(() -> true);
        // Robolectric's bitmap description names the file the bitmap was decoded from, which tells
        // which image the view really shows.
        String shown = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
        assertTrue(shown, shown.contains("b.png"));
    }

    @Test public void deviceGroupsFollowTheUpdatedList() {
        DeviceInfo phone = new DeviceInfo();
        phone.setM_devicename("phone");
        phone.setM_deviceid("9");
        netAdapter adapter = new netAdapter(activity, new ArrayList<DeviceInfo>(), new ArrayList<DeviceInfo>());
        adapter.updateList(List.of(phone));
        // One device gives two groups, and the device's name is the first child of the second
        // group.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("phone", adapter.getChild(1, 0));
    }

    @Test public void tilesOfAnUntypedBlockKeepTheirPlaceholder() {
        GridView grid = new GridView(activity);
        // A block with the untyped value "0" must still yield a view for its tile.
        assertNotNull(new LandsMPicsGridAdapter(activity, List.of("0")).getView(0, null, grid));
    }

    @Test public void aQrTextThatIsNoHandOverIsRefused() {
        assertNull(ShareInfo.fromText("http://example.invalid/"));
    }
}
