/*
 * String helpers: a lazily built table-driven 64-bit CRC, MD5 and SHA-1 hex digests, blank tests,
 * and small formatting routines for capitalization, joining and concatenation. The blank tests
 * also treat the literal text "null" as empty. stringNotNullOrEmpty and stringNullOrEmpty are
 * reused by sanitize, excludeAllNullOrEmpty, getFirstStringNotNullOrEmpty and
 * concatIfNotNullWithSpacing. The only shared state is the CRC table and its init flag, filled on
 * the first nonempty Crc64Long call.
 */
package com.lorretor.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    private static final long INITIALCRC = -1;
    private static final long POLY64REV = -7661587058870466123L;
    private static boolean init = false;
    private static long[] CRCTable = new long[256];

    /**
     * Null or empty input returns 0. Any nonempty input starts from INITIALCRC (-1) and folds in
     * one char per step through the table, and only the low 8 bits of each char enter the sum.
     */
    public static final long Crc64Long(String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        // init the table, once only
        long crc = INITIALCRC, part = 0;
        if (!init) {
            // Entry i is the byte value i put through eight rounds of shifting right by one,
            // XORing with POLY64REV whenever the bit shifted out was 1.
            for (int i = 0; i < 256; ++i) {
                part = i;
                for (int j = 0; j < 8; ++j) {
                    long value = ((part & 1) != 0) ? POLY64REV : 0;
                    part = (part >> 1) ^ value;
                }
                CRCTable[i] = part;
            }
            init = true;
        }
        int len = s.length();
        for (int ii = 0; ii < len; ++ii) {
            char temp = s.charAt(ii);
            // The table index is the low byte of crc XOR char; the rest of crc moves down 8 bits
            // and is mixed with that entry.
            part = (crc ^ temp) & 0xff;
            crc = (crc >> 8) ^ CRCTable[(int)part];
        }

        return crc;
    }

    /**
     * Hashes the platform-default-charset bytes of s. Only NoSuchAlgorithmException is caught, so
     * a null s throws NullPointerException; a missing algorithm is passed to FZLog.throwable and
     * "" is returned.
     */
    public static String md5(String s) {
        try {

            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF turns a negative byte into 0..255 so %02x prints two digits: byte
            // -1 gives "ff", byte 5 gives "05".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            FZLog.throwable(StringUtils.class.getSimpleName(), e);
        }
        return "";
    }

    public static String sha1(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA1");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The do-while runs twice, first with the high nibble and then with the low one.
                // For byte 0xAB (-85) the masked shift gives 10, written as 'a', and then 11,
                // written as 'b'.
                int halfbyte = (messageDigest[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                        hexString.append((char) ('0' + halfbyte));
                    else
                        hexString.append((char) ('a' + (halfbyte - 10)));
                    halfbyte = messageDigest[i] & 0x0F;
                } while (two_halfs++ < 1);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            FZLog.throwable(StringUtils.class.getSimpleName(), e);
        }
        return "";
    }

    /**
     * Returns false if any input is null, blank after trim, or equal to "null" ignoring case. The
     * "null" test is untrimmed, so " null " passes. No arguments returns true.
     */
    public static boolean stringNotNullOrEmpty(String... inputs) {
        for (final String input : inputs) {
            if (input == null || input.trim().equalsIgnoreCase("") || input
                    .equalsIgnoreCase("null")) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every input is null, "null" ignoring case, or blank. Like
     * stringNotNullOrEmpty it returns true for no arguments, so the two are not exact opposites.
     */
    public static boolean stringNullOrEmpty(String... inputs) {
        for (final String input : inputs) {
            if (!(input == null || input.equalsIgnoreCase("null") || input.trim().length() == 0)) {
                return false;
            }
        }
        return true;
    }

    public static String stringSanitize(String txt) {
        return txt == null || txt.trim().equalsIgnoreCase("") || txt.equalsIgnoreCase("null")
                ? "" : txt;
    }

    /**
     * Uppercases the first char and lowercases the rest, e.g. "hELLO" becomes "Hello"; empty text
     * comes back unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text.length() == 1) {
            text = text.toUpperCase();
        } else if (text.length() > 1) {
            text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length())
                    .toLowerCase();
        }
        return text;
    }

    public static String capitalizeFirstLetters(String sentence) {
        return capitalizeFirstLetters(sentence, " ");
    }

    /**
     * Empty words from adjacent delimiters are kept, so "a  b" with " " gives "A  B".
     */
    public static String capitalizeFirstLetters(String sentence, String delimiter) {
        // quote, since split takes a regex and "." or "|" must split on the literal character.
        String[] words = sentence.trim().split(Pattern.quote(delimiter));
        StringBuilder sb = new StringBuilder();
        for (int w = 0; w < words.length; w++) {
            // The delimiter goes between words only, none after the last.
            sb.append(w > 0 ? delimiter : "").append(capitalizeFirstLetter(words[w]));
        }
        return sb.toString().trim();
    }

    /**
     * Each match is the receiver of equals, so a null item is allowed but a null match throws.
     */
    public static boolean stringNotEquals(String item, String... matches) {
        for (final String match : matches) {
            // If the string has one match then it is equals
            if (match.equals(item)) {
                return false;
            }
        }
        return true;
    }

    public static boolean stringEquals(String item, String... matches) {
        return ObjectUtils.equals(item, (Object[]) matches);
    }

    /**
     * item is the receiver, so it must be non-null whenever matches is nonempty. The loop stops at
     * the first case-insensitive hit.
     */
    public static boolean stringEqualsIgnoreCase(String item, String... matches) {
        boolean has = false;
        for (final String match : matches) {
            // If the string has one match then it is equals
            if (item.equalsIgnoreCase(match)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Each of these three length tests returns true at the first string that qualifies and false
     * for no strings. A null element throws.
     */
    public static boolean anyStringLessThan(int length, String... input) {
        for (final String text : input) {
            if (text.length() < length) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyStringGreaterThan(int length, String... input) {
        for (final String text : input) {
            if (text.length() > length) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyStringEqualTo(int length, String... input) {
        for (final String text : input) {
            if (text.length() == length) {
                return true;
            }
        }
        return false;
    }

    public static boolean stringEmptyOrEqual(String input, String predicate) {
        return input != null && (input.length() == 0 || input.equals(predicate));
    }

    /**
     * Falls back to def when stringNullOrEmpty judges input empty, otherwise returns input
     * untrimmed.
     */
    public static String sanitize(String input, String def) {
        if (stringNullOrEmpty(input)) {
            return def;
        }
        return input;
    }

    public static String nounFormat(String text) {
        if (text.length() > 0) {
            String end = text.toLowerCase().substring(1);
            String start = text.substring(0, 1).toUpperCase();
            text = start + end;
        }
        return text;
    }

    /**
     * The ending test is case-sensitive: only a trailing lowercase s prevents the append.
     */
    public static String plural(String text) {
        if (!text.endsWith("s")) {
            text += "s";
        }
        return text;
    }

    /**
     * Appends every item's toString plus the delimiter, then cuts the final delimiter: [a, b] with
     * "," builds "a,b," and returns "a,b". An empty list returns "".
     */
    public static <E> String join(List<E> list, String delimiter) {
        String buffer = "";
        for (final E item : list) {
            buffer += item.toString() + delimiter;
        }
        if (buffer.length() > delimiter.length()) {
            buffer = buffer.substring(0, buffer.length() - delimiter.length());
        }
        return buffer;
    }

    public static boolean stringEmptyOrEqualsIgnoreCase(String input, String predicate) {
        return input != null && (input.length() == 0 || input.equalsIgnoreCase(predicate));
    }

    /**
     * Inserts a space before each char below 97 ('a'), which covers uppercase letters and also
     * digits. The i++ inside insert steps past the space so the shifted char is not visited again.
     * "fooBar" becomes "foo Bar", and the leading space produced for "Foo" is trimmed away.
     */
    public static String separateCamelCase(String name) {
        StringBuilder result = new StringBuilder(name);
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) < 97) {
                result.insert(i++, " ");
            }
        }
        return result.toString().trim();
    }

    public static String truncate(String word, String suffix) {
        if (word != null && word.endsWith(suffix)) {
            word = word.substring(0, word.length() - suffix.length());
        }
        return word;
    }

    /**
     * Every kept value is followed by delim, including the last: (",", "a", null, "b") gives
     * "a,b,".
     */
    public static String excludeAllNullOrEmpty(String delim, String... vars) {
        String returnedStr = "";
        for (final String var : vars) {
            if (stringNotNullOrEmpty(var)) {
                returnedStr += var + delim;
            }
        }
        return returnedStr;
    }

    public static String getFirstStringNotNullOrEmpty(String... inputs) {
        for (final String str : inputs) {
            if (stringNotNullOrEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    /**
     * Spacing follows every kept input except the final array slot. The closing trim removes
     * spacing left behind when later inputs were skipped, so (1, "a", "b", null) builds "a b " and
     * returns "a b".
     */
    public static String concatIfNotNullWithSpacing(int spaces, String... input) {
        String ret = "";
        String spacing = "";

        for (int i = 0; i < spaces; i++) {
            spacing += " ";
        }

        for (int i = 0; i < input.length; i++) {
            ret += stringNotNullOrEmpty(input[i]) ? input[i] + (i < input.length - 1 ? spacing : "")
                    : "";
        }
        return ret.trim();
    }

}
