/*
 * Exercises the file layer against real files under the mounted test storage: folder listing and
 * its sort, background delete, rename, copy and cut with name clashes, folder properties, icon
 * choice and path helpers. Each test creates its files under root with write and wraps them as
 * operation rows with row. It then hands the rows to FileOperationThreadManager, which reports
 * through the shared Wait.Recorder. The tests read those reports back from the recorder and check
 * their what, arg1, arg2 and bundle values, so the expected codes here pin down what each
 * operation reports.
 */
package com.syvovio.help;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvovio.adapter.PropertyAdapter;
import com.syvovio.synergystorage.R;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLayerTest {
    /**
     * Set again before each test by setUp, under the storage that Host.mountStorage returns.
     */
    private File root;
    /**
     * One recorder serves every operation in a test, so it holds messages from earlier operations
     * too; tests clear it by hand where they need to start counting afresh.
     */
    private final Wait.Recorder handler = new Wait.Recorder();

    @Before public void setUp() throws Exception {
        root = new File(Host.mountStorage(), "work");
        root.mkdirs();
    }

    /**
     * Creates a zero-filled file of the given size and makes any parent folders first, so names
     * such as d/inner.txt work; the size sets the byte counts that the copy and properties tests
     * check.
     */
    private File write(String name, int size) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Reads the file's attributes at call time, so a row still describes a file that is deleted
     * afterwards, which the vanished-file test relies on.
     */
    private static FileBasicOperation row(File f) {
        FileBasicOperation row = new FileBasicOperation();
        row.setFileItem(FileUtil.getOneAttribute(f.getPath()));
        return row;
    }

    /**
     * Collects display names in the set's current order, for comparison with the expected sort.
     */
    private List<String> names(FileInfoSet set) {
        List<String> names = new ArrayList<>();
        for (FileBasicOperation row : set.getFileInfos()) names.add(row.getFileInfo().getFileName());
        return names;
    }

    @Test public void queryListsTheFolderInTheComparatorsOrderAndReportsLater() throws Exception {
        write("b.txt", 30);
        write("A.jpg", 10);
        // A dot file, which the expected listing leaves out.
        write(".hidden", 1);
        new File(root, "zdir").mkdir();
        write("c.mp4", 20);
        FileInfoSet set = new FileInfoSet();
        FileManager manager = new FileManager(RuntimeEnvironment.getApplication(), set);
        final int[] calls = new int[2];
        manager.setOnFileSetUpdated(new FileManager.OnFileSetUpdated() {
            public void queryFinished() { calls[1]++; }
            public void queryMatched() { calls[0]++; }
        });
        manager.query(root.getPath(), FileManager.FileFilter.ALL, new FileComparator());
        // Expected order: the folder first, then files by name without regard to case, so A.jpg
        // comes before b.txt; .hidden is absent.
        assertEquals(Arrays.asList("zdir", "A.jpg", "b.txt", "c.mp4"), names(set));
        // The list is already filled when query returns, but neither callback has run yet; both
        // arrive later, hence the wait.
        assertEquals(0, calls[0]);
        Wait.until(() -> calls[0] == 1 && calls[1] == 1);

        FileInfo dir = set.getFileInfos().get(0).getFileInfo();
        // Folder paths carry a trailing slash.
        assertTrue(dir.getFilePath().endsWith("/zdir/"));
        assertEquals(R.drawable.file_icon_folder, dir.getIconId());
        assertEquals(R.drawable.file_icon_photo, set.getFileInfos().get(1).getFileInfo().getIconId());
        // The 30-byte b.txt is third after sorting, and its size text has a space before the unit,
        // unlike convertStorage(0) in pathForms.
        assertEquals("30 B", set.getFileInfos().get(2).getFileInfo().getFileSize());
    }

    @Test public void deleteReportsProgressThenDone() throws Exception {
        File a = write("a.txt", 1), dir = new File(root, "d");
        write("d/inner.txt", 1);
        // Deletes a plain file and a non-empty folder; the folder goes with its inner file.
        new FileOperationThreadManager(Arrays.asList(row(a), row(dir)), handler).beginDelete();
        Message done = handler.await(10000);
        // d is the last of the two rows, so the message named here carries its name.
        assertEquals("d", done.getData().getString("curr_name"));
        Message first = handler.find(20000);
        // arg1 50 and arg2 1 match one of the two rows being finished: 1 * 100 / 2 = 50.
        assertEquals(50, first.arg1);
        assertEquals(1, first.arg2);
        assertFalse(a.exists() || dir.exists());
    }

    @Test public void deleteOfAVanishedFileFailsAndACancelledDeleteStops() throws Exception {
        FileBasicOperation gone = row(write("gone.txt", 1));
        // The row was read while the file existed, so the delete meets a path that is gone.
        new File(root, "gone.txt").delete();
        new FileOperationThreadManager(Arrays.asList(gone), handler).beginDelete();
        // arg1 1 is what the delete reports for the missing file.
        assertEquals(1, handler.await(30000).arg1);

        File kept = write("kept.txt", 1);
        FileOperationThreadManager manager = new FileOperationThreadManager(Arrays.asList(row(kept)), handler);
        // Cancelled before beginDelete: the recorder still gets a message, but kept.txt stays.
        manager.setCanceled(true);
        manager.beginDelete();
        handler.await(40000);
        assertTrue(kept.exists());
    }

    @Test public void renameReportsTheNewPathOrTheFailureCode() throws Exception {
        File a = write("a.txt", 1);
        write("taken.txt", 1);
        // Each rename gets its own manager; the test expects the four reports in call order, with
        // what 100 for success and 200 for failure.
        new FileOperationThreadManager(row(a), handler).rename("taken.txt");
        new FileOperationThreadManager(row(a), handler).rename("");
        new FileOperationThreadManager(row(a), handler).rename("b.txt");
        new FileOperationThreadManager(row(new File(root, "missing.txt")), handler).rename("c.txt");
        Wait.until(() -> handler.messages.size() == 4);
        assertEquals(Arrays.asList(200, 200, 100, 200), Arrays.asList(handler.messages.get(0).what,
                handler.messages.get(1).what, handler.messages.get(2).what, handler.messages.get(3).what));
        // arg1 4: the new name is already taken in the folder.
        assertEquals(4, handler.messages.get(0).arg1);
        // arg1 3: an empty new name.
        assertEquals(3, handler.messages.get(1).arg1);
        // On success the bundle carries newpath, the renamed file in the same folder.
        assertEquals(new File(root, "b.txt").getPath(), handler.messages.get(2).getData().getString("newpath"));
        // arg1 1: the source file does not exist.
        assertEquals(1, handler.messages.get(3).arg1);
        assertTrue(new File(root, "b.txt").exists());
    }

    /** Drives a paste the way the folder screen does: count, start, answer clashes. */
    private FileOperationThreadManager paste(List<FileBasicOperation> list, File dest, FileManager.FilesFor filesFor) {
        // The destination is passed with a trailing slash, the folder-path form the listing test
        // shows.
        FileOperationThreadManager manager = new FileOperationThreadManager(list, dest.getPath() + "/", handler,
                filesFor, RuntimeEnvironment.getApplication());
        // The constructor alone produces the message this await takes; in the copy test the same
        // code carries the item count, 4, in arg1.
        handler.await(100000);
        // Starts the paste with UNKOWN; when a clash stops it, later beginPaste calls with another
        // CopyOperation answer it, as in the clash test.
        manager.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
        return manager;
    }

    @Test public void copyCountsCopiesAndReportsProgress() throws Exception {
        File src = write("src/a.txt", 100);
        write("src/sub/b.txt", 7);
        File dest = new File(root, "dest");
        dest.mkdirs();
        // Copies the whole src folder into dest.
        paste(Arrays.asList(row(src.getParentFile())), dest, FileManager.FilesFor.COPY);
        handler.await(2000);
        // Four items: the src folder, a.txt, the sub folder and b.txt.
        assertEquals(4, handler.find(100000).arg1);
        // The next-to-last message carries the progress bundle at its final position, 4 of 4.
        assertEquals("4/4", ((android.os.Bundle) handler.messages.get(handler.messages.size() - 2).obj).getString("currPos"));
        assertEquals(7, new File(dest, "src/sub/b.txt").length());
        // A copy leaves the source in place.
        assertTrue(src.exists());
    }

    @Test public void sameNameClashesWaitForTheChoiceAndCanApplyItToAll() throws Exception {
        File a = write("src/a.txt", 5), b = write("src/b.txt", 6), c = write("src/c.txt", 7);
        File dest = new File(root, "dest");
        write("dest/a.txt", 1);
        write("dest/b.txt", 1);
        write("dest/c.txt", 1);
        // A cut of three files, each clashing with a same-named file already in dest.
        FileOperationThreadManager manager = paste(Arrays.asList(row(a), row(b), row(c)), dest, FileManager.FilesFor.CUT);
        // arg1 1 reports the first clash, a.txt, and the paste waits there for an answer.
        assertEquals(1, handler.await(6000).arg1);
        handler.messages.clear();
        // APPEND2 keeps the old a.txt and writes the incoming one as a(2).txt.
        manager.beginPaste(FileOperationThreadManager.CopyOperation.APPEND2);
        handler.await(6000);
        // With doitAsSame set, the next answer, COVER, is applied to both remaining clashes, so no
        // prompt for c.txt is awaited.
        manager.setDoitAsSame(true);
        manager.beginPaste(FileOperationThreadManager.CopyOperation.COVER);
        handler.await(2000);
        // Resulting sizes: the old a.txt keeps 1 byte, the incoming 5 bytes land in a(2).txt, and
        // b.txt and c.txt are overwritten with 6 and 7.
        assertEquals(1, new File(dest, "a.txt").length());
        assertEquals(5, new File(dest, "a(2).txt").length());
        assertEquals(6, new File(dest, "b.txt").length());
        assertEquals(7, new File(dest, "c.txt").length());
        // A cut removes every source, including a.txt, which was appended rather than overwritten.
        assertFalse(a.exists() || b.exists() || c.exists());
    }

    @Test public void pasteIntoItselfFailsAndACancelledChoiceEndsThePaste() throws Exception {
        File dir = new File(root, "dir");
        write("dir/x.txt", 1);
        // The target is a folder inside the very folder being pasted.
        paste(Arrays.asList(row(dir)), new File(dir, "x"), FileManager.FilesFor.COPY);
        // arg1 6 is the failure for pasting a folder into itself.
        assertEquals(6, handler.await(4000).arg1);

        handler.messages.clear();
        File dest = new File(root, "dest");
        write("dest/x.txt", 2);
        FileOperationThreadManager manager = paste(Arrays.asList(row(new File(dir, "x.txt"))), dest, FileManager.FilesFor.COPY);
        // The same wait the clash test uses for its prompt, here for x.txt.
        handler.await(6000);
        // Cancelling instead of answering ends the paste and leaves the existing 2-byte x.txt
        // untouched.
        manager.setCanceled(true);
        handler.await(5000);
        assertEquals(2, new File(dest, "x.txt").length());
    }

    @Test public void propertiesCountAFoldersSizeAndItemsInTheBackground() throws Exception {
        write("p/a.txt", 1000);
        write("p/q/b.txt", 24);
        // name and preFolder come straight from the path, while size and item counts are filled in
        // later by getSize.
        PropertyAdapter adapter = new FileOperationThreadManager().readProp(RuntimeEnvironment.getApplication(),
                row(new File(root, "p")));
        assertEquals("p", adapter.name);
        assertEquals(root.getPath(), adapter.preFolder);
        final boolean[] posted = new boolean[1];
        // getSize works in the background and posts the runnable to this main-looper handler when
        // it is done.
        adapter.getSize(new Handler(Looper.getMainLooper()), () -> posted[0] = true);
        Wait.until(() -> posted[0]);
        // 1000 + 24 = 1024 bytes, shown as 1.0 KB; String.format uses the same default locale, so
        // the decimal mark matches.
        assertEquals(String.format("%.1f KB", 1024 / 1024f), adapter.size.toString());
        // a.txt and b.txt count as the two files and q as the one folder; p itself is not counted.
        assertEquals("2 文件, 1 文件夹", adapter.includeStr.toString());
    }

    @Test public void iconsFollowTheExtension() {
        PreparedResource res = new PreparedResource(RuntimeEnvironment.getApplication());
        // The icon depends only on the extension passed in; folder is a special key, and unknown
        // extensions fall back to file_icon_unknown.
        assertEquals(R.drawable.file_icon_photo, res.getBitMap("jpg"));
        assertEquals(R.drawable.file_icon_movie, res.getBitMap("mp4"));
        assertEquals(R.drawable.file_icon_apk, res.getBitMap("apk"));
        assertEquals(R.drawable.file_icon_folder, res.getBitMap("folder"));
        assertEquals(R.drawable.file_icon_unknown, res.getBitMap("xyz"));
    }

    @Test public void pathForms() {
        assertEquals("b.txt", FileUtil.getFolderNameOfPath("/sdcard/a/b.txt"));
        // A URL is cut to its last segment in the same way, dot names included.
        assertEquals(".share.txt", FileUtil.getFolderNameOfPath("http://127.0.0.1:4331/x/.share.txt"));
        // A trailing slash is dropped before the last name is taken.
        assertEquals("a", FileUtil.getFolderNameOfPath("/sdcard/a/"));
        // Parents keep their trailing slash.
        assertEquals("/sdcard/a/", FileUtil.getParentNameofPath("/sdcard/a/b/"));
        assertEquals("/sdcard/", FileUtil.getParentNameofPath("/sdcard/a.txt"));
        String sd = FileUtil.getSDPath();
        // The SD path prefix is removed, which leaves an empty string for the SD root itself.
        assertEquals("", FileUtil.getCutParentNameofPath(sd + "/"));
        assertEquals("music/", FileUtil.getCutParentNameofPath(sd + "/music/"));
        // No space before the unit here, unlike the file size text in the listing test.
        assertEquals("0B", FileUtil.convertStorage(0));
    }
}
