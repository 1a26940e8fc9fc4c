package com.lorretor.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void capitalizeFirstLettersSplitsOnTheLiteralDelimiter() {
        assertEquals("Foo-Bar", StringUtils.capitalizeFirstLetters("foo-bar", "-"));
        assertEquals("Foo.Bar", StringUtils.capitalizeFirstLetters("foo.bar", "."));
        assertEquals("Leg Day", StringUtils.capitalizeFirstLetters("leg day"));
    }
}
