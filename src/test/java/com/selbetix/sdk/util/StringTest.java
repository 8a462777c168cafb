/*
 * Checks GpdUtils string helpers: initials and keypad codes from mixed Chinese and Latin text, a
 * hex digest, hex conversion both ways, stripping quotes and prefixes, and loading HTML from a raw
 * resource. The last test covers input each helper leaves alone or turns into null or "".
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetix.sdk.service.GpdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** String helpers. */
@RunWith(RobolectricTestRunner.class)
public class StringTest {

    @Test
    public void stringHelpers() {
        // Chinese characters become their initials, Latin letters are upper-cased, digits stay,
        // and the space and "!" are dropped.
        assertEquals("BJGPD2", GpdUtils.getAbbr("北京 Gpd2!"));
        // The initials BJGP on a phone keypad: B 2, J 5, G 4, P 7.
        assertEquals("2547", GpdUtils.getNumberKeypadCode("北京Gp"));
        // 32 lowercase hex digits, a 128-bit digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GpdUtils.getHashString("abc"));
        // ASCII letters take one byte and 中 two; true puts spaces between bytes.
        assertEquals("41 42 D6 D0", GpdUtils.getHexString("AB中", true));
        assertEquals("4142", GpdUtils.getHexString("AB", false));
        assertEquals("AB中", GpdUtils.getStringFromHex("41 42 D6 D0"));
        assertEquals("abc", GpdUtils.stripQuotationMarks("\"abc\""));
        // "*" is a prefix RFID_PREFIX_STRING covers; "&" below is not, so that string stays.
        assertEquals("E200", GpdUtils.stripAsciiPrefix("*E200", GpdService.RFID_PREFIX_STRING));
        assertTrue(GpdUtils.openHTMLString(RuntimeEnvironment.getApplication(), 0x7f050005, "UTF-8").contains("<html>"));
    }

    @Test
    public void pinyinInitialsCoverTheWholeFirstLevel() {
        // 啊 opens A, 座 closes Z; 丂 (outside GB2312's first level) and punctuation are left out.
        assertEquals("AZOP", GpdUtils.getAbbr("啊座，哦啪丂"));
    }

    @Test
    public void stringsLeftAsTheyAreWhenNothingMatches() {
        // Only a pair of quotes is stripped; a lone or unmatched quote stays.
        assertEquals("\"abc", GpdUtils.stripQuotationMarks("\"abc"));
        assertEquals("\"", GpdUtils.stripQuotationMarks("\""));
        assertEquals("&E200", GpdUtils.stripAsciiPrefix("&E200", GpdService.RFID_PREFIX_STRING));
        // "G" is not a hex digit, so null.
        assertNull(GpdUtils.getStringFromHex("4G"));
        assertEquals("", GpdUtils.openHTMLString(RuntimeEnvironment.getApplication(), 0x7f05ffff, "UTF-8"));
    }
}
