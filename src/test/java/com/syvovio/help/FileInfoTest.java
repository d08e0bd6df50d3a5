/*
 * Round-trips a FileInfo through Java object serialization and checks that the path, the type enum
 * and the icon bytes come back equal.
 */
package com.syvovio.help;

import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

public class FileInfoTest {
    @Test public void survivesJavaSerialization() throws Exception {
        FileInfo info = new FileInfo();
        info.setFileName("a.jpg");
        info.setFilePath("/sdcard/a.jpg");
        info.SetFileType(FileInfo.FileType.IMAGE);
        info.setIconByte(new byte[] {1, 2});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        FileInfo back = (FileInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("/sdcard/a.jpg", back.getFilePath());
        assertEquals(FileInfo.FileType.IMAGE, back.getFileType());
        // assertArrayEquals compares contents, so the restored icon passes whether or not it is
        // the same array object.
        assertArrayEquals(new byte[] {1, 2}, back.getIconByte());
    }
}
