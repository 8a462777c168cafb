/*
 * Exercises Excel workbooks opened through GpdServiceExt, with the ext service started on a
 * Robolectric activity before each test and stopped after it. Each test writes workbooks into a
 * JUnit temporary folder, saves and releases them, then opens the file again to check what was
 * stored. Success is asserted as a return of 0 and failure as -1, and rows are read back as string
 * arrays.
 */
package com.selbetix.sdk.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.selbetix.sdk.Inbox;
import com.selbetix.stubs.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Excel workbooks through the ext service. */
@RunWith(RobolectricTestRunner.class)
public class GpdServiceExtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Host gets the application before the service starts; Inbox.idle then runs the main
        // looper, so messages posted during the start are handled before the test body runs.
        Host.start(RuntimeEnvironment.getApplication());
        GpdServiceExt.startService(Robolectric.buildActivity(Activity.class).setup().get());
        Inbox.idle();
    }

    @After
    public void tearDown() {
        // Stopping and then idling lets the stop's main-thread work finish before the next test
        // starts the service again.
        GpdServiceExt.stopService();
        Inbox.idle();
    }

    /**
     * Row i of rows is written as sheet row i, so the first array is row 0; the workbook is saved
     * and released before the path is returned, so a test can reopen it as a new instance.
     */
    private String newWorkbook(String name, String[]... rows) {
        String path = new File(tmp.getRoot(), name).getPath();
        GpdServiceExt.GpdExcel excel = GpdServiceExt.getExcelInstance(path);
        for (int i = 0; i < rows.length; i++) {
            excel.setRowValues(i, rows[i]);
        }
        excel.save();
        excel.release();
        return path;
    }

    @Test
    public void writesAndReadsBackRows() {
        String path = new File(tmp.getRoot(), "stock.xls").getPath();
        GpdServiceExt.GpdExcel excel = GpdServiceExt.getExcelInstance(path);
        // A path with no file behind it yet reads as a workbook of 0 rows.
        assertEquals(0, excel.getRowCount());
        assertEquals(0, excel.setRowValues(0, new String[] { "id", "name" }));
        assertEquals(0, excel.setRowValues(1, new String[] { "1", "apple" }));
        // Writing from column 1 leaves column 0 of row 2 unset, and it reads back as "" below.
        assertEquals(0, excel.setRowValuesFromCol(2, 1, new String[] { "pear" }));
        assertEquals(0, excel.save());
        excel.release();

        GpdServiceExt.GpdExcel reopened = GpdServiceExt.getExcelInstance(path);
        // Rows 0, 1 and 2 are found in a new instance, so save must have written them to the file.
        assertEquals(3, reopened.getRowCount());
        assertArrayEquals(new String[] { "1", "apple" }, reopened.getRowContent(1));
        assertArrayEquals(new String[] { "", "pear" }, reopened.getRowContent(2));
        assertEquals(0, reopened.dumpContent());
        reopened.release();
    }

    @Test
    public void templateIsSavedUnderTheNewPath() {
        String template = newWorkbook("template.xls", new String[] { "id", "name" });
        String report = new File(tmp.getRoot(), "report.xls").getPath();

        // The template is read and the result saved under report: report then has the template's
        // header plus row 1, 2 rows in all, while the template keeps its 1 row.
        GpdServiceExt.GpdExcel excel = GpdServiceExt.getExcelInstance(template, report);
        excel.setRowValues(1, new String[] { "7", "plum" });
        assertEquals(0, excel.save());
        excel.release();

        assertEquals(2, GpdServiceExt.getExcelInstance(report).getRowCount());
        assertEquals(1, GpdServiceExt.getExcelInstance(template).getRowCount());
    }

    @Test
    public void unreadableFileOrReleasedWorkbookFails() throws Exception {
        // The file has an xls name but text content; an instance still comes back, and each call
        // on it reports failure rather than throwing.
        File text = tmp.newFile("notes.xls");
        Files.write(text.toPath(), "not a workbook".getBytes());

        GpdServiceExt.GpdExcel broken = GpdServiceExt.getExcelInstance(text.getPath());
        assertEquals(-1, broken.getRowCount());
        assertNull(broken.getRowContent(0));
        assertEquals(-1, broken.save());

        GpdServiceExt.GpdExcel released = GpdServiceExt.getExcelInstance(newWorkbook("a.xls", new String[] { "x" }));
        released.release();
        // After release, writes fail with -1 even though the file itself is readable.
        assertEquals(-1, released.setRowValues(0, new String[] { "y" }));
    }
}
