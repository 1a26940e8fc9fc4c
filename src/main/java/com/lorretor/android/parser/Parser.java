package com.lorretor.android.parser;

import java.util.List;
import java.util.Map;

/**
 * Maps parsed input onto objects of a class, field by field.
 */
public interface Parser<Result, InputType, ListInputType> {
    /**
     * Creates a new instance of _Type and fills it from input.
     */
    Result parse(Class _Type, InputType input);

    /**
     * Fills an existing result in place instead of creating a new one.
     */
    void parse(Result result, InputType input);

    <P> P[] parseArray(Class<P> _ElementType, ListInputType input);

    <Q extends Map> Q parseMap(FieldWrapper fieldWrapper, InputType input);

    <P extends List<Result>> P parseList(Class _CollectionType, Class _Type, ListInputType input);
}
