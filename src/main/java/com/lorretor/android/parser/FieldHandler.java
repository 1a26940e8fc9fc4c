package com.lorretor.android.parser;

/**
 * Converts a raw value before it is assigned to a field.
 */
public interface FieldHandler<IN, OUT> {
    /**
     * IN is the type of the raw value read, OUT the type the field takes.
     */
    OUT handleData(IN data);
}
