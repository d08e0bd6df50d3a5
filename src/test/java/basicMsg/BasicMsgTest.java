/*
 * Tests the folder listing and size text of GetAttributes, and when IOCache rereads the disk,
 * using real files in a JUnit temporary folder.
 */
package basicMsg;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicMsgTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void listsFolderWithTypesDirectoriesFirstAndNoDotFiles() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "b.JPG").createNewFile();
        new File(root, "a.mp3").createNewFile();
        new File(root, "Clip.mkv").createNewFile();
        new File(root, "notes").createNewFile();
        new File(root, ".hidden").createNewFile();
        new File(root, "zsub").mkdir();
        new File(root, "zsub/x.txt").createNewFile();

        var info = new GetAttributes().getAttribute(root.getPath());
        assertTrue(info.isDirectory());
        assertEquals(root.getAbsolutePath() + "/", info.getFilePath());
        // Six entries were made, but .hidden is left out, which leaves five.
        assertEquals(5, info.getCount());
        var children = info.getChildList();
        // The folder comes first even though its name sorts last. Its path ends in a slash, its
        // size is "-1" and its count is its one child.
        assertEquals("zsub", children.get(0).getFileName());
        assertEquals(root.getAbsolutePath() + "/zsub/", children.get(0).getFilePath());
        assertEquals("-1", children.get(0).getFileSize());
        assertEquals(1, children.get(0).getCount());
        // Files then follow by name without regard to case: a.mp3, b.JPG, Clip.mkv, notes. An
        // upper-case JPG is still an image, and notes, with no extension, is OTHER with its whole
        // name as the extra name.
        assertEquals("a.mp3", children.get(1).getFileName());
        assertEquals("AUDIO", children.get(1).getFileType().name());
        assertEquals("IMAGE", children.get(2).getFileType().name());
        assertEquals("VIDEO", children.get(3).getFileType().name());
        assertEquals("OTHER", children.get(4).getFileType().name());
        assertEquals("notes", children.get(4).getExtraName());
    }

    @Test public void emptyFolderHasNoChildListAndMissingPathGivesNull() throws Exception {
        assertNull(new GetAttributes().getAttribute(tmp.newFolder("empty").getPath()).getChildList());
        // A path that does not exist gives null, not an empty entry.
        assertNull(new GetAttributes().getAttribute(tmp.getRoot() + "/missing"));
    }

    @Test public void sizeText() {
        GetAttributes g = new GetAttributes();
        // Zero prints as "0B" with no space, unlike "512 B". 1536 is 1.5 KB in the default
        // locale's format, 153600 is 150 KB with no decimal, and 2 << 30 is 2 GB.
        assertEquals("0B", g.convertStorage(0));
        assertEquals("512 B", g.convertStorage(512));
        assertEquals(String.format("%.1f KB", 1.5f), g.convertStorage(1536));
        assertEquals("150 KB", g.convertStorage(153600));
        assertEquals(String.format("%.1f GB", 2f), g.convertStorage(2L << 30));
    }

    @Test public void cacheServesRequestOneAndOtherRequestsRereadTheDisk() throws Exception {
        File dir = tmp.newFolder("cached");
        String key = dir.getAbsolutePath() + "/";
        IOCache cache = new IOCache();
        // Request code 2 lists the empty folder. After a file is added, code 1 still returns the
        // cached empty listing, and only code 0 rereads the disk and finds the file.
        assertNull(cache.getFile(key, 2).getChildList());
        Files.write(new File(dir, "new.txt").toPath(), new byte[3]);
        assertNull(cache.getFile(key, 1).getChildList());
        assertEquals(1, cache.getFile(key, 0).getChildList().size());
    }
}
