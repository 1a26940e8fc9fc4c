package com.lorretor.android.parser;

/**
 * An object that reads or writes some of its own fields; parseField returns true when it handled
 * the value.
 */
public interface FieldParsible {
    /**
     * Return false for any key this object does not handle itself.
     */
    boolean parseField(String key, Setter setter, Object value);
}
