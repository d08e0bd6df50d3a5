/*
 * Drives the landscape home screen, started through Host.launch(true), over storage that launch
 * fills with test files. The home shows category blocks. Clicking one replaces them with a paged
 * grid in land_content_viewpager, whose first page page() returns. The content bar's buttons then
 * turn pages, open the play dialog, show the folder sidebar or go back home. Timed behavior, the
 * dialog's slideshow and the home tiles' refresh, is checked by advancing the main looper's clock
 * with idleFor. tearDown resets the static FileUtil.isOperating flag and stops Host.core so that
 * the next test starts without them.
 */
package com.syvovio.screens;

import static com.syvovio.screens.MainScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.help.FileUtil;
import com.syvovio.ss.landscape.LandscapeMainActivity;
import com.syvovio.ss.landscape.widget.LandViewPager;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The landscape (HDMI) mode, started with a display plugged. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
    /**
     * The activity under test, set by launch or directly by tests that start without files.
     */
    private LandscapeMainActivity home;
    /**
     * Storage root from the last launch; the see-more test adds folders to it after launching.
     */
    private File sd;

    @After public void tearDown() throws Exception {
        FileUtil.isOperating = false;
        Host.stopCore(Host.core);
    }

    /**
     * Writes the given number of real 8x8 PNG files, numbered from p100 and alternating between
     * DCIM/even and DCIM/odd, so launch(4) gives two folders of two. It always adds one music, one
     * movie and one text file and an empty folder, then starts in landscape mode.
     */
    private void launch(int pictures) throws Exception {
        sd = Host.mountStorage();
        for (int i = 0; i < pictures; i++) {
            File f = new File(sd, "DCIM/" + (i % 2 == 0 ? "even" : "odd") + "/p" + (100 + i) + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        for (String name : new String[] {"Music/song.mp3", "Movies/clip.mp4", "Docs/read.txt"}) {
            File f = new File(sd, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[] {1});
        }
        new File(sd, "Empty").mkdirs();
        home = (LandscapeMainActivity) Host.launch(true);
    }

    /**
     * Waits until the pager has a page child and returns the grid inside the first one; callers
     * use it right after a click.
     */
    private GridView page() {
        LandViewPager pager = home.findViewById(R.id.land_content_viewpager);
        Wait.until(() -> pager.getChildCount() > 0);
        return ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.land_gridview);
    }

    /**
     * Asks the adapter for a fresh cell view with nothing to recycle and reads its name label, so
     * it also works for cells that are not laid out.
     */
    private static String cell(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.land_grid_cell_name)).getText().toString();
    }

    /**
     * Linear search by label; returns -1 when no cell has it, and callers pass that on to tapRow
     * unchecked.
     */
    private static int cellOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (cell(grid, i).equals(name)) return i;
        return -1;
    }

    @Test public void homeShowsTheFourBlocksWithTheirFilesAndOpensOne() throws Exception {
        launch(3);
        assertEquals("图片", inner(home, R.id.land_cate_pictures, R.id.land_cate_name));
        assertEquals("查看更多", inner(home, R.id.land_cate_share, R.id.land_cate_name));
        GridView tiles = home.findViewById(R.id.land_cate_pictures).findViewById(R.id.matrixgrid);
        // The picture block has eight tiles, although launch(3) wrote only three pictures.
        assertEquals(8, tiles.getAdapter().getCount());
        assertTrue(MainScreensTest.text(home, R.id.land_home_device).contains(FileUtil.PHONE_TYPE));
        home.findViewById(R.id.land_cate_music).performClick();
        // Opening the music block lists song.mp3 first, the only music file written.
        assertEquals("song.mp3", cell(page(), 0));
        // The home tiles, gone from the screen, refresh no more.
        final int[] refreshes = {0};
        tiles.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { refreshes[0]++; }
        });
        // Advances the main looper's clock by 6.2 seconds and runs everything that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        assertEquals(0, refreshes[0]);
    }

    @Test public void playInAnEmptyCategoryDoesNothing() throws Exception {
        // Storage is mounted with no files, so every category is empty.
        Host.mountStorage();
        home = (LandscapeMainActivity) Host.launch(true);
        for (int block : new int[] {R.id.land_cate_pictures, R.id.land_cate_music}) {
            home.findViewById(block).performClick();
            // land_content_active is the button that opens the play dialog on a picture category;
            // here it must open nothing.
            home.findViewById(R.id.land_content_active).performClick();
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Returns home so that the next block can be clicked.
            home.findViewById(R.id.land_content_2home).performClick();
        }
    }

    /**
     * Reads a child's text inside a given block; each block reuses the same child ids, such as
     * land_cate_name.
     */
    static String inner(android.app.Activity a, int parent, int id) {
        return ((TextView) a.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test public void picturePagesTurnByNumberAndButtonsAndGoHome() throws Exception {
        launch(20);
        home.findViewById(R.id.land_cate_pictures).performClick();
        LandViewPager pager = home.findViewById(R.id.land_content_viewpager);
        // Twenty pictures fill two pages.
        assertEquals("共2页", MainScreensTest.text(home, R.id.land_page_total));
        // Relies on the second page-number button's id directly following land_page_num_1 in R.
        home.findViewById(R.id.land_page_num_1 + 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.land_content_previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        home.findViewById(R.id.land_content_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        // On a picture category this opens the play dialog.
        home.findViewById(R.id.land_content_active).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.land_content_2home).performClick();
        // The category blocks are found again once the home is back.
        assertNotNull(home.findViewById(R.id.land_cate_pictures));
    }

    @Test public void musicCellOpensTheFile() throws Exception {
        launch(0);
        home.findViewById(R.id.land_cate_music).performClick();
        // Tapping the only music cell starts a view intent for that file.
        tapRow(page(), 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(view.getData().getPath().endsWith("song.mp3"));
    }

    @Test public void seeInFolderListsFoldersAndShowsOnesFiles() throws Exception {
        launch(4);
        home.findViewById(R.id.land_cate_pictures).performClick();
        // land_content_A opens the folder sidebar.
        home.findViewById(R.id.land_content_A).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.land_linear_sidebar).getVisibility());
        ListView folders = home.findViewById(R.id.land_sidebar_listview);
        // Two folders, DCIM/even and DCIM/odd, from launch(4).
        assertEquals(2, folders.getAdapter().getCount());
        assertNotNull(folders.getItemAtPosition(1));
        tapRow(folders, 1);
        String shown = MainScreensTest.text(home, R.id.land_url);
        GridView grid = page();
        // Each folder holds two of the four pictures.
        assertEquals(2, grid.getAdapter().getCount());
        home.findViewById(R.id.land_sidebar_down_title).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.land_linear_sidebar).getVisibility());
        // Which folder sits at row 1 is left open, so either name may appear in the url.
        assertTrue(shown, shown.contains("even") || shown.contains("odd"));
    }

    @Test public void seeMoreBrowsesStorageAndBackGoesUpThenHome() throws Exception {
        launch(1);
        // Many is created after launch, with 100 files, to get a folder that spans several pages.
        new File(sd, "Many").mkdir();
        for (int i = 0; i < 100; i++) Files.write(new File(sd, "Many/f" + i + ".txt").toPath(), new byte[1]);
        home.findViewById(R.id.land_cate_share).performClick();
        // The first cell of the see-more category opens the storage root, shown with a trailing
        // slash.
        tapRow(page(), 0);
        assertEquals(sd.getPath() + "/", MainScreensTest.text(home, R.id.land_url));
        GridView grid = page();
        tapRow(grid, cellOf(grid, "Empty"));
        assertEquals("文件夹为空", toast());
        // After the toast, one back still leaves the root grid shown, where Many is then looked
        // up.
        home.onBackPressed();
        tapRow(page(), cellOf(page(), "Many"));
        // 100 files give seven pages.
        assertEquals("共7页", MainScreensTest.text(home, R.id.land_page_total));
        for (int i = 0; i < 6; i++) home.findViewById(R.id.land_content_next).performClick();
        // After six next clicks the first number button reads 2, so the row of number buttons
        // moves along with the current page.
        assertEquals("2", MainScreensTest.text(home, R.id.land_page_num_1));
        home.onBackPressed();
        // Back returns to the root listing, whose number buttons start at 1 again.
        assertEquals("1", MainScreensTest.text(home, R.id.land_page_num_1));
        tapRow(page(), cellOf(page(), "Docs"));
        tapRow(page(), 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith("read.txt"));
        // Presses back until the home blocks reappear, at most 20 times.
        for (int i = 0; i < 20 && home.findViewById(R.id.land_cate_pictures) == null; i++) home.onBackPressed();
        assertNotNull(home.findViewById(R.id.land_cate_pictures));
    }

    @Test public void playDialogAdvancesPausesStepsSharesAndCloses() throws Exception {
        launch(3);
        home.findViewById(R.id.land_cate_pictures).performClick();
        // Opens the play dialog on the three pictures.
        home.findViewById(R.id.land_content_active).performClick();
        Dialog play = ShadowDialog.getLatestDialog();
        ViewPager pages = play.findViewById(R.id.land_play_viewpager);
        assertEquals(0, pages.getCurrentItem());
        // Advancing 3.1 seconds moves the slideshow on by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pages.getCurrentItem());
        Wait.until(() -> pages.getChildCount() > 0);
        // Tapping the shown image reveals the action bar and, as the next two idles show, stops
        // the automatic advance.
        pages.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.land_linear_play_action).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        int paused = pages.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(paused, pages.getCurrentItem());
        // prev and next each step one page while the slideshow is paused.
        play.findViewById(R.id.land_play_prev).performClick();
        assertEquals(paused - 1, pages.getCurrentItem());
        play.findViewById(R.id.land_play_next).performClick();
        assertEquals(paused, pages.getCurrentItem());
        play.findViewById(R.id.land_play_share).performClick();
        // Share puts one entry in Host.core's share list.
        assertEquals(1, Host.core.GetShareList().size());
        play.findViewById(R.id.land_play_play).performClick();
        play.findViewById(R.id.land_play_back).performClick();
        assertFalse(play.isShowing());
        // Closed, the dialog no longer turns its pages.
        int last = pages.getCurrentItem();
        // The same 6.2-second window as on the home screen; once the dialog is closed its page
        // must not move, even though play was pressed just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        assertEquals(last, pages.getCurrentItem());
    }

    @Test public void unpluggingHdmiReturnsToTheMainScreen() throws Exception {
        launch(0);
        // A sticky HDMI_PLUGGED broadcast with state false is what the activity handles as
        // unplugging.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        Wait.until(home::isFinishing);
        assertEquals("HDMI已断开", toast());
        // The main screen activity is started in its place.
        assertNotNull(Host.next(MainActivity.class));
    }
}
