/*
 * Unit tests of StringUtils.capitalizeFirstLetters with an explicit and a default delimiter, and
 * of the hex form of StringUtils.md5.
 */
package com.lorretor.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void capitalizeFirstLettersSplitsOnTheLiteralDelimiter() {
        assertEquals("Foo-Bar", StringUtils.capitalizeFirstLetters("foo-bar", "-"));
        // The dot must split literally; as a regular expression it would match every character.
        assertEquals("Foo.Bar", StringUtils.capitalizeFirstLetters("foo.bar", "."));
        assertEquals("Leg Day", StringUtils.capitalizeFirstLetters("leg day"));
    }

    @Test
    public void md5KeepsTheLeadingZeroOfEachByte() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.md5(""));
    }
}
