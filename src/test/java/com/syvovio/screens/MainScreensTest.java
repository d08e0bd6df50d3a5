/*
 * Runs the portrait main screen, started with Host.launch(false) over storage that launch fills
 * with two-byte files, and follows its jobs. These are the nine category cells, the menu and back
 * handling, storage eject and mount, the category lists, pictures, apps, hidden mode and the
 * volume browser. The tap helpers build a fresh view through the adapter, so they work on cells
 * that are not laid out, and the screens reached this way are taken with Host.next. Counts and
 * lists fill in after a screen opens, so the tests poll them with Wait.until. LandscapeTest reuses
 * the static helpers through a static import.
 */
package com.syvovio.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.childactivity.ApplicationActivity;
import com.syvovio.childactivity.ContentActivity;
import com.syvovio.childactivity.HiddenPreferenceActivity;
import com.syvovio.childactivity.ImageViewActivity;
import com.syvovio.childactivity.LocalScanActivity;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The portrait jobs of the main screen, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Storage root of the last launch; the eject test broadcasts its URI.
     */
    private File sd;

    /**
     * Resets the static FileUtil.isOperating flag and stops Host.core so that the next test starts
     * without them.
     */
    @After public void tearDown() throws Exception {
        FileUtil.isOperating = false;
        Host.stopCore(Host.core);
    }

    /**
     * Writes each named file under freshly mounted storage, parent folders included, then starts
     * the portrait main screen.
     */
    private MainActivity launch(String... files) throws Exception {
        sd = Host.mountStorage();
        for (String name : files) {
            File f = new File(sd, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[] {1, 2});
        }
        return (MainActivity) Host.launch(false);
    }

    /**
     * Clicks a freshly built cell view, so only a click listener the adapter set on that view
     * runs; the grid's item-click listener is not called.
     */
    static void tapCell(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /**
     * Goes through the list's item-click listener instead, passing the position as the id as well.
     */
    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void startShowsTheNineCategoriesWithCountsAndTheStorage() throws Exception {
        MainActivity main = launch("Music/a.mp3", "Music/b.mp3", "DCIM/c.jpg", "Docs/d.txt");
        GridView grid = main.findViewById(R.id.gridView1);
        assertEquals(9, grid.getAdapter().getCount());
        // Counts appear after launch, so the test waits for the music cell to show its two files.
        Wait.until(() -> cellText(grid, 0).equals("音乐 (2)"));
        // c.jpg under DCIM counts in cell 2 and d.txt under Docs in cell 4, while cell 8 counts
        // zero.
        assertEquals("图片 (1)", cellText(grid, 2));
        assertEquals("文档 (1)", cellText(grid, 4));
        assertEquals("共享 (0)", cellText(grid, 8));
        assertTrue(text(main, R.id.txt_sd_info).startsWith("SD :"));
    }

    static String cellText(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.main_text)).getText().toString();
    }

    @Test public void menuOpensAndClosesAndBackTwiceExits() throws Exception {
        MainActivity main = launch();
        View menu = main.findViewById(R.id.relativeLayout4), mask = main.findViewById(R.id.relative_mask);
        main.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.btn_menu).performClick();
        // With the menu open, the first back only closes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, menu.getVisibility());
        // The next back only shows the exit toast; a back right after it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test public void ejectAndMountUpdateTheStorageText() throws Exception {
        MainActivity main = launch();
        // Ejecting the mounted storage's URI clears the storage text and shows a toast; mounting
        // it again restores the text, and both changes come after a delay.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(sd)));
        Wait.until(() -> text(main, R.id.txt_sd_info).isEmpty());
        assertEquals("存储卡已移除", toast());
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        Wait.until(() -> text(main, R.id.txt_sd_info).startsWith("SD :"));
    }

    /**
     * Reads the app's custom toast layout through txt_toast and returns an empty string when no
     * toast has been shown, so callers can compare strings without a null check.
     */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    @Test public void eachCategoryListsItsFilesAndOpensOne() throws Exception {
        // d.zip and e.apk sit at the storage root, yet the test expects them in their category
        // lists, so they need no particular folder.
        MainActivity main = launch("Music/a.mp3", "Movies/b.mp4", "Docs/c.pdf", "d.zip", "e.apk", "f.jpg");
        GridView grid = main.findViewById(R.id.gridView1);
        // Cell indexes paired, position by position, with the file each cell's list must show;
        // cells 2 and 3 open the picture and app screens, which are tested separately.
        int[] cells = {0, 1, 4, 5, 6};
        String[] names = {"a.mp3", "b.mp4", "c.pdf", "d.zip", "e.apk"};
        for (int i = 0; i < cells.length; i++) {
            tapCell(grid, cells[i]);
            Activity screen = Host.next(Activity.class);
            ListView list = screen.findViewById(R.id.filesListView);
            String name = names[i];
            // The list fills after the screen opens, so the test waits until the file appears.
            Wait.until(() -> position(list, name) >= 0);
            tapRow(list, position(list, name));
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getPath().endsWith(name));
            // The back button finishes each list screen before the next cell is tapped.
            screen.findViewById(R.id.btn_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test public void picturesOpenFullScreenAndStepWithTheKeys() throws Exception {
        MainActivity main = launch("DCIM/a.jpg", "DCIM/b.jpg");
        // Gives a.jpg a later modification time than b.jpg; the test then expects a.jpg at
        // position 0 of the thumbnails.
        new File(sd, "DCIM/a.jpg").setLastModified(2000000000000L);
        GridView grid = main.findViewById(R.id.gridView1);
        // Taps cell 2 again on each poll until an activity start is queued; peek leaves that
        // intent in place for Host.next to take.
        Wait.until(() -> {
            tapCell(grid, 2);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        ImageViewActivity pictures = Host.next(ImageViewActivity.class);
        GridView thumbs = pictures.findViewById(R.id.child_grid);
        Wait.until(() -> thumbs.getAdapter().getCount() == 2);
        tapRow(thumbs, 0);
        assertEquals("a.jpg", text(pictures, R.id.image_view_name));
        View image = pictures.findViewById(R.id.image);
        long t = SystemClock.uptimeMillis();
        image.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertEquals("b.jpg", text(pictures, R.id.image_view_name));
        // Left steps back to a.jpg; this press is stamped 600 ms after the right press.
        image.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals("a.jpg", text(pictures, R.id.image_view_name));
        // After back, the thumbnail grid is still present.
        pictures.onBackPressed();
        assertNotNull(pictures.findViewById(R.id.child_grid));
    }

    @Test public void launchableAppsAreListedAndLaunched() throws Exception {
        // Registers a fake installed package and a launcher activity for it in Robolectric's
        // package manager, so that the app list has a known entry labelled Game.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = game.packageName;
        main.activityInfo.name = "com.example.game.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), main);
        MainActivity screen = launch();
        // Cell 3 opens the app list.
        tapCell(screen.findViewById(R.id.gridView1), 3);
        ApplicationActivity apps = Host.next(ApplicationActivity.class);
        ListView list = apps.findViewById(R.id.filesListView);
        int row = -1;
        // Scans every row for the Game label and keeps the last match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name)).getText().toString().equals("Game")) row = i;
        }
        assertTrue(row >= 0);
        tapRow(list, row);
        // Launching the app sets the intent's package to the app's package.
        assertEquals(game.packageName, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test public void hiddenModeSwitchTogglesAndPersists() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.rLayout_mode).performClick();
        HiddenPreferenceActivity mode = Host.next(HiddenPreferenceActivity.class);
        ListView list = mode.findViewById(android.R.id.list);
        // Row 0 is the hidden-mode switch, and each tap flips hidden_mode_setting; the two reads
        // use opposite defaults, so a missing key fails one of them.
        tapRow(list, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mode).getBoolean("hidden_mode_setting", false));
        tapRow(list, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mode).getBoolean("hidden_mode_setting", true));
    }

    @Test public void volumesOpenInTheFolderBrowserWhereFoldersOpenAndBackGoesUp() throws Exception {
        // One file two folders deep, so Docs holds the single folder sub.
        MainActivity main = launch("Docs/sub/x.txt");
        // relativeLayout2 opens the volume list, which should hold one volume for the mounted
        // storage.
        main.findViewById(R.id.relativeLayout2).performClick();
        LocalScanActivity volumes = Host.next(LocalScanActivity.class);
        ListView list = volumes.findViewById(R.id.localListView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.local_allspace)).getText().toString().startsWith("总共："));
        tapRow(list, 0);
        ContentActivity browser = Host.next(ContentActivity.class);
        GridView files = browser.findViewById(R.id.filesGridView);
        int docs = position(files, "Docs");
        tapRow(files, docs);
        // Opening Docs lists its one folder first; back returns to the parent with Docs at the
        // same position, and back at the top finishes the browser.
        assertEquals("sub", rowName(files, 0));
        browser.onBackPressed();
        assertEquals(docs, position(files, "Docs"));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    /**
     * Reads the file_name label of a freshly built row view.
     */
    static String rowName(AdapterView<?> list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.file_name)).getText().toString();
    }

    /**
     * Returns the first row with exactly this name, or -1, which the polling waits in this class
     * compare against.
     */
    static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowName(list, i).equals(name)) return i;
        }
        return -1;
    }
}
