/*
 * Checks GpdUtils file helpers on a temporary folder: copying from raw resources and assets,
 * copying and moving into folders, listing and removing by extension, writing a log stream,
 * splitting names, and removing files by age. Failed copies must return false and leave no file
 * behind. Results are checked by reading the bytes back.
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File utilities. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the whole file, so assertions compare exact contents.
     */
    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void copiesMovesListsAndLogsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = tmp.getRoot();
        File page = new File(dir, "page.html");
        // This raw resource id holds HTML, as the contains check confirms.
        assertTrue(GpdUtils.copyRawDataFile(app, page.getPath(), 0x7f050005));
        assertTrue(new String(read(page)).contains("<html>"));
        File font = new File(dir, "font.png");
        assertTrue(GpdUtils.copyAssetFile(app, "images/clock_font.png", font.getPath()));
        InputStream asset = app.getAssets().open("images/clock_font.png");
        // Byte-for-byte equality with the asset proves a binary copy with no text conversion.
        assertArrayEquals(asset.readAllBytes(), read(font));

        File backup = new File(dir, "backup");
        GpdUtils.ensureDirectoryExists(backup.getPath());
        assertTrue(GpdUtils.isFolderExisted(backup.getPath()));
        assertTrue(GpdUtils.copyFile(page.getPath(), backup.getPath()));
        assertTrue(GpdUtils.isFileExisted(backup.getPath() + "/page.html"));
        File archive = tmp.newFolder("archive");
        // Source folder and target folder end in "/" and the file name is passed apart; the move
        // leaves no copy in backup.
        assertTrue(GpdUtils.movePath(backup.getPath() + "/", "page.html", archive.getPath() + "/"));
        assertFalse(GpdUtils.isFileExisted(backup.getPath() + "/page.html"));
        // Names come back bare, not as full paths, filtered by the ".html" suffix.
        assertEquals(Collections.singletonList("page.html"), GpdUtils.getFileList(archive.getPath(), ".html"));

        File log = new File(dir, "run.log");
        PrintStream out = GpdUtils.openNewFile(log.getPath());
        GpdUtils.saveInfoToFile(out, "started");
        GpdUtils.closeFile(out);
        // saveInfoToFile ends each entry with CR LF, not just LF.
        assertEquals("started\r\n", new String(read(log)));

        // Only files ending in ".log" go; page.html stays.
        GpdUtils.removeAllFiles(dir.getPath(), ".log");
        assertFalse(log.exists());
        assertTrue(page.exists());
    }

    @Test
    public void failedCopyLeavesNoFile() {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(tmp.getRoot(), "page.html");
        File image = new File(tmp.getRoot(), "none.png");

        // Each failing copy runs twice to show a second attempt also returns false and no partial
        // file remains.
        assertFalse(GpdUtils.copyRawDataFile(app, page.getPath(), 0x7f05ffff));
        assertFalse(GpdUtils.copyRawDataFile(app, page.getPath(), 0x7f05ffff));
        assertFalse(GpdUtils.copyAssetFile(app, "images/none.png", image.getPath()));
        assertFalse(GpdUtils.copyAssetFile(app, "images/none.png", image.getPath()));
        assertFalse(page.exists() || image.exists());
    }

    @Test
    public void extensionAndPureName() {
        // Only the part from the last dot is the extension: "a.tar.gz" gives ".gz", no dot gives
        // "", null gives null.
        assertEquals(".gz", GpdUtils.getExtension("a.tar.gz"));
        assertEquals("", GpdUtils.getExtension("README"));
        assertEquals(".png", GpdUtils.getExtension(new File("/sd/a.png")));
        assertNull(GpdUtils.getExtension((String) null));
        // Only the extension is cut; the directory part stays.
        assertEquals("/sd/a", GpdUtils.getPureName("/sd/a.png"));
        assertEquals("README", GpdUtils.getPureName("README"));
    }

    @Test
    public void removeExpiredFileKeepsNewFiles() throws Exception {
        File old = tmp.newFile("old.log");
        File recent = tmp.newFile("recent.log");
        // The last factor is a long, so the product is long; 8 and 6 days lie on either side of
        // the 7-day limit below.
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        recent.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);

        GpdUtils.removeExpiredFile(tmp.getRoot().getPath(), 7);

        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Only recent.log is left to list.
        assertEquals(Arrays.asList("recent.log"), GpdUtils.getFileList(tmp.getRoot().getPath(), ".log"));
    }
}
