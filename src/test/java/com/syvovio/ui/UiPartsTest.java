package com.syvovio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.adapter.NetSShareAdapter;
import com.syvovio.help.FileInfo;
import com.syvovio.help.ViewEffect;
import com.syvovio.ss.barcode.ShareInfo;
import com.syvovio.ss.barcode.ShareSettingInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.ss.landscape.adapter.LandsViewPagerAdapter;
import com.syvovio.ss.landscape.widget.LandViewPager;
import com.syvovio.ss.landscape.widget.LandsPageNumbar;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.synergystorage.javadata.JavaOtherFile;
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
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test public void controlBarCellsFollowTheArrayOrder() {
        TestControl screen = Robolectric.buildActivity(TestControl.class).setup().get();
        GridView bar = screen.findViewById(R.id.gridview_control);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            names.add(((TextView) bar.getAdapter().getView(i, null, bar).findViewById(R.id.control_text)).getText().toString());
        }
        assertEquals(Arrays.asList("删除", "复制", "剪切", "全选", "更多"), names);
    }

    @Test public void progressDialogCountsFromZeroAndReportsItsButtons() {
        final List<String> heard = new ArrayList<>();
        AlertDialog dialog = ViewEffect.createCustProgressDialog(activity, R.string.title_deleting, 7,
                () -> heard.add("hide"), () -> heard.add("cancel"), d -> heard.add("back"));
        dialog.show();
        assertEquals("0/7", ((TextView) dialog.findViewById(R.id.tvNumber)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> heard.size() == 1);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> heard.size() == 2);
        assertEquals(Arrays.asList("hide", "cancel"), heard);
    }

    @Test public void aLateThumbnailNeverLandsInAReboundView() throws Exception {
        File sd = Host.mountStorage();
        File a = new File(sd, "a.png"), b = new File(sd, "b.png");
        Files.write(a.toPath(), new byte[] {1});
        Files.write(b.toPath(), new byte[] {2});
        ImageLoader loader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO, 1, new File(sd, "thumb"));
        loader.fluchCache();
        ImageView view = new ImageView(activity);
        loader.loadImage(a.getPath(), view, false, FileInfo.FileType.IMAGE);
        loader.loadImage(b.getPath(), view, false, FileInfo.FileType.IMAGE);
        ImageView onlyA = new ImageView(activity);
        loader.loadImage(a.getPath(), onlyA, false, FileInfo.FileType.IMAGE);
        Wait.until(() -> onlyA.getDrawable() != null && view.getDrawable() != null);
        Thread.sleep(200);
        Wait.until(() -> true);
        String shown = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
        assertTrue(shown, shown.contains("b.png"));
    }

    @Test public void pageBarNumbersItsSlotsFromTheFirstIdAndJumpsOnAClick() {
        LandViewPager pager = new LandViewPager(activity);
        LandsPageNumbar bar = new LandsPageNumbar(activity);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < 10; i++) pages.add(new View(activity));
        pager.setAdapter(new LandsViewPagerAdapter(pages));
        pager.setPageBar2ViewPager(bar);
        bar.setViewPager2PageBar(pager);
        bar.initPageNumbar(10);
        for (int j = 0; j < 6; j++) {
            assertEquals(String.valueOf(j + 1), ((TextView) bar.findViewById(R.id.land_page_num_1 + j)).getText().toString());
        }
        bar.findViewById(R.id.land_page_num_1 + 2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test public void sharedFolderRowsListSubfoldersBeforeFiles() {
        JavaFolder folder = new JavaFolder("f", "/f/", 0, 0, 2, "", "");
        JavaFile file = new JavaOtherFile("a.txt", "/a.txt", 3, JavaFile.FileType.OTHER, "a.txt", null, null, null, null, null);
        NetSShareAdapter adapter = new NetSShareAdapter(activity, Arrays.asList(folder), Arrays.asList(file));
        assertEquals(2, adapter.getCount());
        assertSame(folder, adapter.getItem(0));
        assertEquals("a.txt", ((TextView) adapter.getView(1, null, null).findViewById(R.id.share_name)).getText().toString());
    }

    @Test public void qrTextAndListFileCarryTheHandOver() throws Exception {
        ShareInfo info = ShareInfo.fromText(new ShareInfo("SSID9", "PW", "http://127.0.0.1:4331", "/sd/.share.txt").toText());
        assertEquals("SSID9", info.getSsid());
        assertEquals("/sd/.share.txt", info.getShareFile());
        assertNull(ShareInfo.fromText("http://example.invalid/"));
        File list = new File(Host.mountStorage(), "x/.share.txt");
        ShareSettingInfo.writeSDFile(list, Arrays.asList("/sd/a b.jpg", "/sd/c.txt"));
        assertEquals(Arrays.asList("/sd/a b.jpg", "/sd/c.txt"), ShareSettingInfo.readSDFile(list.getPath()));
    }
}
