/*
 * Tests that the javadata classes carry their data across the wire and back. A folder tree holds
 * one subfolder and one file of each type. It is written with toReturnData and read back with
 * fromReceiveData, and it must keep its names, sizes, levels, child count, file order and
 * type-specific fields. Files with no location must be found by a full path built from their
 * ancestors. A video's send data must be its message bytes behind a fixed header, and a
 * JavaControl must round-trip its paths, giving back null when it carried none.
 */
package com.syvovio.synergystorage.javadata;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JavaDataTest {
    private static final JavaFile.FileType IMAGE = JavaFile.FileType.IMAGE, AUDIO = JavaFile.FileType.AUDIO,
            VIDEO = JavaFile.FileType.VIDEO, OTHER = JavaFile.FileType.OTHER;

    @Test public void folderTreeSurvivesTheWire() {
        JavaFolder root = new JavaFolder("DataRoot", "DataRoot/", 10, 20, -1, "t", "rw");
        // Set by hand rather than counted. It equals the one subfolder plus four files added
        // below, and the assertion after the round trip checks the field itself travels.
        root.mAllDirectChildNum = 5;
        JavaFolder sub = new JavaFolder("sub", "/s/sub/", 1, 2, 1, "t", "rw");
        root.addSubFolder(sub);
        root.addSubFile(new JavaImageFile("a", "/s/a.jpg", 11, IMAGE, "a.jpg", null, null, null, null,
                "day", "1*2", "1", "2", "72", "72", "24"));
        root.addSubFile(new JavaAudioFile("b", "/s/b.mp3", 12, AUDIO, "b.mp3", null, null, null, null,
                "singer", "album", "3:00", "128"));
        // Several fields are left null on purpose so the test can check that a null field comes
        // back as null.
        root.addSubFile(new JavaVideoFile("c", "/s/c.mp4", 13, VIDEO, "c.mp4", null, null, null, null,
                "actor", "90", "640", "480", null, null, "25", null, "2", "44100"));
        root.addSubFile(new JavaOtherFile("d", "/s/d.txt", 14, OTHER, "d.txt", null, null, null, null, "text"));

        JavaFolder back = new JavaFolder();
        // The whole tree makes one trip: toReturnData on the original and fromReceiveData on a
        // fresh, empty folder.
        back.fromReceiveData(root.toReturnData());

        assertEquals("DataRoot", back.getName());
        assertEquals("DataRoot/", back.getLocation());
        assertEquals(-1, back.getRootLevel());
        assertEquals(10, back.getSize());
        assertEquals(5, back.mAllDirectChildNum);
        assertEquals("/s/sub/", back.getSubFolderList().get(0).getLocation());
        List<JavaFile> files = back.getSubFileList();
        // The files must come back in the order they were added, each rebuilt as the subclass its
        // file type names, which lets the casts below succeed.
        assertEquals(Arrays.asList(IMAGE, AUDIO, VIDEO, OTHER),
                Arrays.asList(files.get(0).getFileType(), files.get(1).getFileType(),
                        files.get(2).getFileType(), files.get(3).getFileType()));
        assertEquals("1*2", ((JavaImageFile) files.get(0)).getPictureSize());
        assertEquals("album", ((JavaAudioFile) files.get(1)).getAlbumName());
        JavaVideoFile video = (JavaVideoFile) files.get(2);
        assertEquals("/s/c.mp4", video.getLocation());
        assertEquals(13, video.getSize());
        assertEquals("actor", video.getArtistName());
        assertEquals("44100", video.getAudioSampleFrequency());
        assertNull(video.getDataRate());
        assertEquals("text", ((JavaOtherFile) files.get(3)).getFileDescription());
        // The subfolder came with no files; one can still be added to it.
        JavaFolder emptySub = back.getSubFolderList().get(0);
        emptySub.addSubFile(files.get(3));
        // A subfolder rebuilt with no files must still accept one, so its file list must exist
        // after the round trip.
        assertEquals(1, emptySub.getSubFileNum());
    }

    @Test public void filesWithoutALocationAreFoundByTheirFullPath() {
        // A has a location and B has none, so B's part of the path can only come from its name
        // under its parent.
        JavaFolder a = new JavaFolder("A", "/mnt", 0, 0, 0, null, null), b = new JavaFolder("B", null, 0, 0, 1, null, null);
        a.addSubFolder(b);
        JavaFile x = new JavaOtherFile("x", null, 1, OTHER, "x.txt", null, null, null, null, null);
        JavaFile y = new JavaOtherFile("y", null, 1, OTHER, "y.txt", null, null, null, null, null);
        b.addSubFile(x);
        b.addSubFile(y);
        // Neither file has a location, so the expected path is built as A's location, then the
        // folder names, then the file's full name: "/mnt" + "/A" + "/B" + "/y.txt". assertSame
        // also shows the sibling x, in the same folder, is not returned instead.
        assertSame(y, b.findFileByFullPath("/mnt/A/B/y.txt"));
    }

    @Test public void videoSendDataHasTheHeaderBeforeTheBody() {
        JavaVideoFile video = new JavaVideoFile("c", null, 1, VIDEO, null, null, null, null, null,
                null, "90", null, null, null, null, null, null, null, null);
        byte[] body = video.toPBObj().toByteArray();
        byte[] sent = video.toSendData();
        // The sent array must be exactly 21 bytes longer than the message bytes, with those bytes
        // unchanged after the first 21.
        assertEquals(21 + body.length, sent.length);
        assertArrayEquals(body, Arrays.copyOfRange(sent, 21, sent.length));
    }

    @Test public void controlCarriesPushedPathsAndAnEmptyListComesBackNull() {
        JavaControl control = new JavaControl(3);
        control.addChar("/sdcard/a.jpg");
        // A path with non-ASCII characters must come back intact, so the encoding must keep
        // multi-byte characters.
        control.addChar("/sdcard/中文.txt");
        JavaControl back = new JavaControl();
        back.fromReceiveData(control.toSendData());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/中文.txt"), back.getCharList());

        JavaControl empty = new JavaControl();
        // A control that had no paths added comes back with a null list, not an empty one, so
        // callers must check for null.
        empty.fromReceiveData(new JavaControl(3).toSendData());
        assertNull(empty.getCharList());
    }
}
