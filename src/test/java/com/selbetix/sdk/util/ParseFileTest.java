/*
 * Checks the GpdUtils config parsers on files written in GpdUtils.CHAR_SET: flat key=value files
 * read into a Bundle with typed getters and defaults, one- and two-level sections with marker
 * lines, raw line sections, and CSV with or without a header. Lines outside sections go to the
 * result's info Bundle. A missing file gives empty results, not an exception.
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Configuration files and parameters. */
@RunWith(RobolectricTestRunner.class)
public class ParseFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a new uniquely named file; lines are joined with "\n" and encoded in
     * GpdUtils.CHAR_SET so non-ASCII text round-trips.
     */
    private String write(String... lines) throws Exception {
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(String.join("\n", lines).getBytes(GpdUtils.CHAR_SET));
        out.close();
        return file.getPath();
    }

    @Test
    public void simpleConfigReadsBackAsParameters() throws Exception {
        // Spaces around "=" are trimmed, "url=a=b" splits only at the first "=", and "no pair" has
        // none and is skipped.
        Bundle config = GpdUtils.parseSimpleConfigFile(write("server = 名称", "port=8080", "debug=TRUE", "url=a=b", "no pair"));

        assertEquals("名称", GpdUtils.getStringPara(config, "server", "x"));
        assertEquals("a=b", GpdUtils.getStringPara(config, "url", "x"));
        // The int and String default overloads parse the same stored value.
        assertEquals(8080, GpdUtils.getIntPara(config, "port", 1));
        assertEquals(8080, GpdUtils.getIntPara(config, "port", "1"));
        assertTrue(GpdUtils.getBooleanPara(config, "debug", false));
        // Four pairs: server, port, debug and url; the line without "=" adds nothing.
        assertEquals(4, config.size());
    }

    @Test
    public void parametersFallBackToTheDefault() throws Exception {
        Bundle config = GpdUtils.parseSimpleConfigFile(write("port=eighty", "debug=yes"));

        assertEquals("x", GpdUtils.getStringPara(config, "missing", "x"));
        // "eighty" is not a number, so the default 7 comes back.
        assertEquals(7, GpdUtils.getIntPara(config, "port", 7));
        assertEquals(9, GpdUtils.getIntPara(config, "missing", "9"));
        // With a true default this shows only that "yes" does not yield false.
        assertTrue(GpdUtils.getBooleanPara(config, "debug", true));
        assertTrue(GpdUtils.getBooleanPara(config, "missing", true));
    }

    @Test
    public void sectionsSplitAtTheirMarks() throws Exception {
        // Keys before, between and after sections go to info; " [/s] " still closes despite its
        // spaces; the last "[s]" is never closed.
        String file = write("name=top", "[s]", "a=1", "[/s]", "[s]", "a=2", "b=3", " [/s] ", "tail=4", "[s]", "a=open");
        ParseResult.SectionList1 result = GpdUtils.parseFileWithSection1(file, "[s]", "[/s]");

        assertEquals("top", result.info.getString("name"));
        assertEquals("4", result.info.getString("tail"));
        // The unclosed section at the end is dropped, so two remain.
        assertEquals(2, result.sectionList.size());
        assertEquals("1", result.sectionList.get(0).getString("a"));
        assertEquals("3", result.sectionList.get(1).getString("b"));
    }

    @Test
    public void nestedSectionsKeepTheirParents() throws Exception {
        // Parent "<p>" blocks hold their own keys and "<c>" child blocks; "v" lies outside every
        // parent.
        String file = write("v=1", "<p>", "id=A", "<c>", "x=1", "</c>", "<c>", "x=2", "</c>", "</p>", "<p>", "id=B", "</p>");
        ParseResult.SectionList2 result = GpdUtils.parseFileWithSection2(file, "<p>", "</p>", "<c>", "</c>");

        assertEquals("1", result.info.getString("v"));
        assertEquals(2, result.sectionParentList.size());
        ParseResult.SectionList1 first = result.sectionParentList.get(0);
        assertEquals("A", first.info.getString("id"));
        assertEquals("2", first.sectionList.get(1).getString("x"));
        // Parent B has keys but no child blocks, so its list is empty.
        assertEquals(0, result.sectionParentList.get(1).sectionList.size());
    }

    @Test
    public void lineSectionKeepsRawLinesAndCsvDropsItsHeader() throws Exception {
        String file = write("count=2", "BEGIN", "1,apple", "2, pear = x", "END", "after=1");
        ParseResult.DataLineList lines = GpdUtils.parseFileWithLineSection(file, "BEGIN", "END");

        // Lines within BEGIN/END are kept verbatim, "=" included; lines around them are parsed as
        // pairs.
        assertEquals(Arrays.asList("1,apple", "2, pear = x"), lines.lineList);
        assertEquals("2", lines.info.getString("count"));
        assertEquals("1", lines.info.getString("after"));

        String csv = write("id,name", "1,apple", "2,pear");
        // true drops the header "id,name"; false keeps all three lines.
        assertEquals(Arrays.asList("1,apple", "2,pear"), GpdUtils.parseCsvFile(csv, true));
        assertEquals(3, GpdUtils.parseCsvFile(csv, false).size());
    }

    @Test
    public void missingFileGivesEmptyResults() {
        // The file is never created.
        String missing = new File(tmp.getRoot(), "none.cfg").getPath();

        assertTrue(GpdUtils.parseSimpleConfigFile(missing).isEmpty());
        assertTrue(GpdUtils.parseFileWithSection1(missing, "[", "]").sectionList.isEmpty());
        assertTrue(GpdUtils.parseFileWithSection2(missing, "[", "]", "<", ">").sectionParentList.isEmpty());
        assertTrue(GpdUtils.parseFileWithLineSection(missing, "[", "]").lineList.isEmpty());
        assertEquals(new ArrayList<String>(), GpdUtils.parseCsvFile(missing, true));
    }
}
