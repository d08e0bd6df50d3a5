/*
 * Exercises the receive screen, reached from cell 7 of the main grid, over files created in
 * SSApplication.download_folder before the app starts. open() writes those files from "name" or
 * "name:size" specs and leaves receive and rows set for the test; select() enters selection with a
 * long click and then taps named rows, and control() and more() drive the bottom bar and the
 * dialog its cell 4 opens. pasteIntoDest() carries a selection through the volume list and folder
 * browser to "dest" below the download folder. Assertions check the listing, toasts, the selection
 * count title and the files on disk.
 */
package com.syvovio.screens;

import static com.syvovio.screens.MainScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvovio.childactivity.ContentActivity;
import com.syvovio.childactivity.LocalScanActivity;
import com.syvovio.childactivity.ReceiveActivity;
import com.syvovio.help.FileUtil;
import com.syvovio.ss.barcode.BarCodeActivity;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The receive folder's jobs, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveScreenTest {
    /**
     * The download folder, set by open(); tests check the effect of delete, copy, cut and rename
     * on it.
     */
    private File folder;
    private ReceiveActivity receive;
    private ListView rows;

    @After public void tearDown() throws Exception {
        FileUtil.isOperating = false;
        Host.stopCore(Host.core);
    }

    /** Files in the download folder, "name" or "name:size"; then the receive screen. */
    private void open(String... files) throws Exception {
        // Storage is mounted before download_folder is read, and the files are written before the
        // app starts so the first listing already holds them.
        Host.mountStorage();
        folder = new File(SSApplication.download_folder);
        for (String spec : files) {
            // "a.txt:5" splits into ["a.txt", "5"] and gets 5 zero bytes; a spec with no size,
            // such as "b.txt", gets 1 byte. A path like "a/inner.txt" also creates folder "a".
            String[] p = spec.split(":");
            File f = new File(folder, p[0]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[p.length > 1 ? Integer.parseInt(p[1]) : 1]);
        }
        MainActivity main = (MainActivity) Host.launch(false);
        tapCell(main.findViewById(R.id.gridView1), 7);
        receive = Host.next(ReceiveActivity.class);
        rows = receive.findViewById(R.id.receivesListView);
        // Only leaves once the listing has at least one row, so open() with no specs would keep
        // waiting.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
    }

    /**
     * Names of all rows in adapter order, read through MainScreensTest.rowName.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) names.add(rowName(rows, i));
        return names;
    }

    private void select(String... names) {
        // The long click is on row 0 but leaves nothing selected on its own: after select("b.txt")
        // the count title reads 1.
        receive.onItemLongClick(rows, null, 0, 0);
        for (String name : names) tapRow(rows, position(rows, name));
    }

    private void control(int item) {
        GridView bar = receive.findViewById(R.id.receive_gridview_control);
        tapCell(bar, item);
    }

    /**
     * Opens the more dialog from bar cell 4, clicks the given item, and returns the newest dialog;
     * when the item only shows a toast this is still the more dialog.
     */
    private Dialog more(int id) {
        control(4);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test public void browsesFoldersAndBackGoesUpThenLeaves() throws Exception {
        // Folder "a" is listed before "b.txt".
        open("b.txt", "a/inner.txt");
        assertEquals(List.of("a", "b.txt"), names());
        tapRow(rows, 0);
        // Tapping the folder row replaces the listing with its contents.
        Wait.until(() -> names().equals(List.of("inner.txt")));
        receive.onBackPressed();
        Wait.until(() -> names().equals(List.of("a", "b.txt")));
        receive.onBackPressed();
        assertTrue(receive.isFinishing());
    }

    @Test public void opensByTypeOrAsTheChosenType() throws Exception {
        open("song.mp3", "odd.zzz");
        // A known extension opens straight away with its MIME type; "odd.zzz" instead brings up an
        // open-as chooser whose first item gives text/plain.
        tapRow(rows, position(rows, "song.mp3"));
        assertEquals("audio/mpeg", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        tapRow(rows, position(rows, "odd.zzz"));
        AlertDialog openAs = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(openAs).clickOnItem(0);
        assertEquals("text/plain", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test public void selectsOneThenAllThenNone() throws Exception {
        open("a.txt", "b.txt", "c.txt");
        select("b.txt");
        assertEquals("已选择1个", text(receive, R.id.receive_count_title));
        // Bar cell 3 toggles: with 1 of 3 selected it selects all three, and pressed again it
        // clears the selection.
        control(3);
        assertEquals("已选择3个", text(receive, R.id.receive_count_title));
        control(3);
        assertEquals("已选择0个", text(receive, R.id.receive_count_title));
    }

    @Test public void deleteRunsWithProgressAndCanBeCancelled() throws Exception {
        open("a.txt", "keep.txt");
        select("a.txt");
        control(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        Wait.until(() -> names().equals(List.of("keep.txt")));
        assertEquals("已删除 a.txt", toast());
        assertFalse(new File(folder, "a.txt").exists());

        // 4 folders of 3000 one-byte files, 12000 files in all, so the next delete runs long
        // enough for the cancel to land while it is still working.
        for (int d = 0; d < 4; d++) {
            new File(folder, "d" + d).mkdir();
            for (int i = 0; i < 3000; i++) Files.write(new File(folder, "d" + d + "/n" + i).toPath(), new byte[1]);
        }
        receive.onItemLongClick(rows, null, 0, 0);
        // Sorting by name refreshes the listing, which then holds d0 to d3 and keep.txt, 5 rows.
        more(R.id.more_sort).findViewById(R.id.sort_name).performClick();
        Wait.until(() -> names().size() == 5);
        select("keep.txt");
        // With keep.txt selected, cell 3 selects all five rows before the delete is started with
        // cell 0.
        control(3);
        control(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> toast().equals("操作已取消"));
        // keep.txt comes last by name, so a cancel that lands keeps it.
        assertTrue(new File(folder, "keep.txt").exists());
    }

    /** Copies or cuts a.txt into the folder "dest" through storage and the folder browser. */
    private ContentActivity pasteIntoDest(int control) throws Exception {
        select("a.txt");
        control(control);
        LocalScanActivity volumes = Host.next(LocalScanActivity.class);
        // The condition is true at once.
        Wait.until(() -> true);
        ListView list = volumes.findViewById(R.id.localListView);
        // The download folder is expected at synergystorage/download on the first volume listed,
        // so the browser walks that path down to "dest".
        tapRow(list, 0);
        ContentActivity browser = Host.next(ContentActivity.class);
        GridView files = browser.findViewById(R.id.filesGridView);
        tapRow(files, position(files, "synergystorage"));
        tapRow(files, position(files, "download"));
        tapRow(files, position(files, "dest"));
        GridView paste = browser.findViewById(R.id.gridview_paste);
        // Cell 0 of the paste bar pastes the selection into the folder being shown.
        tapCell(paste, 0);
        return browser;
    }

    @Test public void copyPastesWithTheSameNameChoice() throws Exception {
        // dest already has a 1-byte a.txt, so pasting the 5-byte a.txt meets a name clash.
        open("a.txt:5", "dest/a.txt:1");
        pasteIntoDest(1);
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.append2) != null);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.append2)).setChecked(true);
        Wait.until(() -> toast().equals("粘贴完成"));
        assertEquals(5, new File(folder, "dest/a(2).txt").length());
        assertEquals(1, new File(folder, "dest/a.txt").length());
        assertTrue(new File(folder, "a.txt").exists());
    }

    @Test public void cutMovesTheFile() throws Exception {
        open("a.txt:5", "dest/b.txt");
        pasteIntoDest(2);
        Wait.until(() -> toast().equals("粘贴完成"));
        assertEquals(5, new File(folder, "dest/a.txt").length());
        assertFalse(new File(folder, "a.txt").exists());
        // After the cut, the first back press does not finish the receive screen.
        receive.onBackPressed();
        assertFalse(receive.isFinishing());
    }

    @Test public void pasteWithNothingPickedOnlySaysSo() throws Exception {
        open("a.txt");
        receive.onItemLongClick(rows, null, 0, 0);
        // Cell 1 with nothing selected only shows a toast and starts no activity.
        control(1);
        assertEquals("请先选择文件", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test public void sortsBySizeAndName() throws Exception {
        open("a.txt:30", "b.txt:10", "c.txt:20");
        select("a.txt");
        more(R.id.more_sort).findViewById(R.id.sort_size).performClick();
        // Sizes 30, 10 and 20 give b.txt, c.txt, a.txt in ascending size.
        Wait.until(() -> names().equals(List.of("b.txt", "c.txt", "a.txt")));
        select("a.txt");
        // Selecting after the sort counts just the one file.
        assertEquals("已选择1个", text(receive, R.id.receive_count_title));
        more(R.id.more_sort).findViewById(R.id.sort_name).performClick();
        Wait.until(() -> names().equals(List.of("a.txt", "b.txt", "c.txt")));
    }

    @Test public void renamesTheSelectedFileOrSaysToPickOne() throws Exception {
        open("a.txt");
        receive.onItemLongClick(rows, null, 0, 0);
        // With nothing selected, rename gives only a toast; more() then returns the more dialog
        // itself.
        more(R.id.more_rename);
        assertEquals("请选择一个文件", toast());
        select("a.txt");
        Dialog rename = more(R.id.more_rename);
        ((EditText) rename.findViewById(R.id.rename_control)).setText("z.txt");
        rename.findViewById(R.id.rename_ok).performClick();
        Wait.until(() -> "重命名成功".equals(toast()));
        assertTrue(new File(folder, "z.txt").exists());
        Wait.until(() -> names().equals(List.of("z.txt")));
    }

    @Test public void propertiesShowTheFileAndItsSize() throws Exception {
        open("a.txt:2048");
        select("a.txt");
        Dialog props = more(R.id.more_details);
        assertEquals("a.txt", ((TextView) props.findViewById(R.id.fileName)).getText().toString());
        assertEquals("txt", ((TextView) props.findViewById(R.id.fileType)).getText().toString());
        // 2048 bytes show as 2 KB with one decimal, formatted the same way as the expected text so
        // the decimal separator matches the default locale.
        Wait.until(() -> ((TextView) props.findViewById(R.id.fileSize)).getText().toString().equals(String.format("%.1f KB", 2f)));
    }

    @Test public void addsTheSelectionToTheNetworkShareList() throws Exception {
        open("a.txt");
        select("a.txt");
        // The selected file's full path becomes the core's only share list entry.
        more(R.id.more_gx);
        assertEquals("已加入共享列表", toast());
        assertEquals(List.of(new File(folder, "a.txt").getPath()), Host.core.GetShareList());
    }

    @Test public void sharesUpToFiveAsAQrCode() throws Exception {
        open("1.txt", "2.txt", "3.txt", "4.txt", "5.txt", "6.txt");
        select("1.txt", "2.txt", "3.txt", "4.txt", "5.txt", "6.txt");
        more(R.id.more_share);
        assertEquals("一次最多分享5个文件", toast());
        // Six selected is over the limit; tapping 6.txt again deselects it, leaving five for the
        // QR code.
        tapRow(rows, position(rows, "6.txt"));
        more(R.id.more_share);
        BarCodeActivity qr = Host.next(BarCodeActivity.class);
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.img_barcode_created)).getDrawable());
        assertEquals(5, ((ListView) qr.findViewById(R.id.serverListView)).getAdapter().getCount());
        // The five shared files also appear as five lines in .share.txt in the download folder.
        assertEquals(5, Files.readAllLines(new File(folder, ".share.txt").toPath()).size());
    }
}
