/*
 * Robolectric tests over a test media provider and storage mounted by Host. They cover the
 * category lists and counts, the image tag table, storage volumes and their space, opening files,
 * and the crash handler.
 */
package com.syvovio.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.syvovio.ss.crash.CrashHandler;
import com.syvovio.ss.sync.SSAsyncCallback;
import com.syvovio.ss.sync.SSMethod;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.db.RecordDatabaseHelper;
import com.syvovio.testing.Host;
import com.syvovio.testing.Wait;
import com.zaltenix.corestorage.CoreApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private File sd;

    @Before public void setUp() throws Exception {
        // Registers the test provider under the "media" authority, so media queries in FileUtil
        // and SSMethod reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sd = Host.mountStorage();
    }

    private File write(String name) throws Exception {
        File f = new File(sd, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {1});
        return f;
    }

    private static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo f : files) names.add(f.getFileName());
        return names;
    }

    @Test public void categoriesComeFromMediaStoreSortedAndCountedInGridOrder() throws Exception {
        write("Music/b.mp3");
        write("Music/a.mp3");
        write("DCIM/p.jpg");
        write("Movies/m.mp4");
        write("Docs/r.pdf");
        write("Docs/n.txt");
        write("z.zip");
        write("app.apk");
        new File(SSApplication.download_folder).mkdirs();
        Files.write(new File(SSApplication.download_folder, "got.bin").toPath(), new byte[1]);
        Files.write(new File(SSApplication.download_folder, ".share.txt").toPath(), new byte[1]);
        // Installs one launchable package, so the app category has at least one entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launchable("com.example.game"));

        List<FileInfo> music = FileUtil.getSortFilesList(FileSortHelper.SortMethod.name, RuntimeEnvironment.getApplication(), FileUtil.Type.MUSIC);
        // b.mp3 was written first, but name sorting puts a.mp3 ahead.
        assertEquals(List.of("a.mp3", "b.mp3"), names(music));
        assertEquals(FileInfo.FileType.AUDIO, music.get(0).getFileType());
        assertEquals(List.of("n.txt", "r.pdf"), names(FileUtil.getSortFilesList(FileSortHelper.SortMethod.name,
                RuntimeEnvironment.getApplication(), FileUtil.Type.DOC)));

        @SuppressWarnings("unchecked")
        List<Integer> counts = (List<Integer>) FileUtil.getSortFilesCountList(FileSortHelper.SortMethod.name, RuntimeEnvironment.getApplication());
        // Nine counts in grid order. The first three match the two mp3 files, one jpg and one mp4.
        // Index 3 depends on the installed packages, so it is only checked to be at least one, and
        // index 8 is not checked.
        assertEquals(9, counts.size());
        assertEquals(List.of(2, 1, 1), counts.subList(0, 3));
        assertEquals(List.of(2, 1, 1, 1), counts.subList(4, 8));
        assertTrue(counts.get(3) >= 1);

        final List<Integer> checked = new ArrayList<>();
        SSMethod.getTypeNum(RuntimeEnvironment.getApplication(), new SSAsyncCallback() {
            public void onGetTypeNumResult(List<Integer> list) { checked.addAll(list); }
            public void onImageDBLoaded() { }
        });
        // Blocks until the asynchronous callback has filled the list; its count at index 3 must
        // equal the synchronous one.
        Wait.until(() -> !checked.isEmpty());
        assertEquals(9, checked.size());
        assertEquals(counts.get(3), checked.get(3));
    }

    private static PackageInfo launchable(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        // A launcher intent aimed at the package, with a resolve entry for it, is what makes the
        // package count as launchable.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch,
                resolve(name));
        return info;
    }

    private static android.content.pm.ResolveInfo resolve(String name) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = name;
        ri.activityInfo.name = name + ".Main";
        return ri;
    }

    @Test public void imageTableFollowsThePictures() throws Exception {
        File kept = write("DCIM/a.jpg");
        final boolean[] loaded = new boolean[1];
        SSAsyncCallback cb = new SSAsyncCallback() {
            public void onGetTypeNumResult(List<Integer> list) { }
            public void onImageDBLoaded() { loaded[0] = true; }
        };
        SSMethod.loadImageDB(RuntimeEnvironment.getApplication(), cb);
        Wait.until(() -> loaded[0]);
        File gone = write("DCIM/b.jpg");
        // Reset before each load so the wait sees the callback of this load, not the one before.
        loaded[0] = false;
        SSMethod.loadImageDB(RuntimeEnvironment.getApplication(), cb);
        Wait.until(() -> loaded[0]);
        gone.delete();
        loaded[0] = false;
        SSMethod.loadImageDB(RuntimeEnvironment.getApplication(), cb);
        Wait.until(() -> loaded[0]);

        Cursor c = new RecordDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("imagetag", null, null, null, null, null, null);
        // Three loads: one with a.jpg, one after b.jpg is added and one after it is deleted. The
        // table ends with one row, whose column 1 is the kept file's path and whose column 2 is 0.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(kept.getAbsolutePath(), c.getString(1));
        assertEquals(0, c.getInt(2));
        c.close();
    }

    @Test public void volumesAndTheirSpace() {
        List<String> paths = ExternalMemoryUtils.getExternalMemoryPaths(RuntimeEnvironment.getApplication());
        assertEquals(sd.getAbsolutePath(), paths.get(0));
        // A path that does not exist is added to show the in-use filter drops it while keeping the
        // mounted one.
        paths.add("/no/such/volume");
        assertFalse(ExternalMemoryUtils.getUseExternalMemoryPaths(paths).contains("/no/such/volume"));
        assertTrue(ExternalMemoryUtils.getUseExternalMemoryPaths(paths).contains(sd.getAbsolutePath()));
        // Host registers 4000000 blocks of 4096 bytes, 2500000 of them available.
        assertEquals("15.3 GB", FileUtil.getSDTotalSize(sd.getPath()));
        // 4000000 × 4096 = 16384000000 bytes, about 15.26 GiB, shown as "15.3 GB"; 2500000 × 4096
        // = 10240000000 bytes, about 9.54 GiB, shown as "9.5 GB".
        assertEquals("9.5 GB", FileUtil.getSDAvailableSize(sd.getPath()));
    }

    @Test public void viewFileStartsTheViewerOrOffersOpenAs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileInfo picture = FileUtil.getOneAttribute(write("DCIM/v.jpg").getPath());
        // A viewer is registered for exactly this file URI and the image/jpeg type, so the intent
        // viewFile starts can resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + picture.getFilePath()), "image/jpeg"),
                resolve("com.example.viewer"));
        FileUtil.viewFile(activity, picture);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("image/jpeg", started.getType());

        // Nothing resolves the unknown .qqq extension, so viewFile shows a dialog instead of
        // starting an activity.
        FileUtil.viewFile(activity, FileUtil.getOneAttribute(write("odd.qqq").getPath()));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test public void crashIsWrittenAndHandedOn() {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init so CrashHandler takes it as the handler to pass crashes on to, and
        // the test can see what arrives.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException boom = new RuntimeException("boom");
            // The default handler is now CrashHandler; it must write one crash- file in the files
            // folder and hand the same exception on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handedOn[0]);
            File[] logs = RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.startsWith("crash-"));
            assertEquals(1, logs.length);
        } finally {
            // Restores the earlier handler so this test's handler does not reach other tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
