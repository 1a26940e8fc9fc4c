/*
 * Maps JSON onto Java objects by reflection. parse(Class, input) creates an instance with its
 * no-argument constructor and hands it to parse(result, input), which accepts a JSONObject or JSON
 * text, fetches the class's field map from ClassFieldMap and lets processJson assign each JSON key
 * to its field. Nested objects, maps, arrays and lists go back through parse, parseMap, parseArray
 * and parseList, so a subclass that overrides those also changes how nested values are built. Most
 * failures are logged through ParserLog and leave the affected field or element unset rather than
 * stopping the parse.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;
import com.lorretor.android.parser.ParserLog;
import com.lorretor.android.parser.ParserUtils;
import com.lorretor.android.parser.Setter;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser<Result, InputType, ListInputType> implements Parser<Result, InputType, ListInputType> {

    @Override
    public Result parse(Class _Type, InputType input) {
        Result result = null;

        try {
            // If _Type is abstract, has no accessible no-argument constructor, or its constructor
            // throws, result stays null; the following parse call then does nothing and null is
            // returned.
            result = (Result) _Type.newInstance();
        } catch (Throwable e) {
            ParserLog.printStackTrace(e);
        }

        parse(result, input);
        return result;
    }

    @Override
    public void parse(Result result, InputType input) {
        JSONObject object = null;

        // Input that is neither a String nor a JSONObject, or text that is not a JSON object,
        // leaves object null, and the call quietly changes nothing.
        if (input instanceof String) {
            try {
                object = new JSONObject((String) input);
            } catch (JSONException e) {
                object = null;
            }
        } else if (input instanceof JSONObject) {
            object = (JSONObject) input;
        }

        // The map is keyed by JSON key, so processJson can look each key up directly; fields whose
        // keys are missing from the JSON keep the values they had.
        if (object != null && result != null) {
            // get the field map from the cache
            HashMap<String, FieldWrapper> fieldList = ClassFieldMap.getFieldMap(result.getClass());

            // process the fields in the JSON object
            result = processJson(result, object, fieldList);
        }
    }

    @Override
    public <P extends List<Result>> P parseList(Class _CollectionType, Class _Type, ListInputType input) {
        List<Result> collection = null;
        JSONArray inputArray = null;

        // Like parse, accepts JSON text or a JSONArray; any other input, or bad text, yields the
        // new collection with no elements.
        if (input instanceof String) {
            try {
                inputArray = new JSONArray((String) input);
            } catch (JSONException e) {
                inputArray = null;
            }
        } else if (input instanceof JSONArray) {
            inputArray = (JSONArray) input;
        }

        try {
            // If creating the collection throws InstantiationException or IllegalAccessException,
            // the catch below leaves collection null and null is returned.
            collection = (List<Result>) ParserUtils.newInstance(_CollectionType, ArrayList.class);
            if (inputArray != null) {
                for (int i = 0; i < inputArray.length(); i++) {
                    // A type under java.lang gets the value inputArray.get returns, with no
                    // conversion to _Type; any other type is parsed from the element, which yields
                    // an instance with no fields set when the element is neither JSON text nor a
                    // JSONObject. An element that throws JSONException is logged and left out.
                    try {
                        // get a wildcard Object
                        if (_Type.getName().startsWith("java.lang")) {
                            ((List<Object>) collection).add(inputArray.get(i));
                        } else {
                            // if it is a type that might need more parsing, treat it as an object
                            // if the concrete instances of the objects requires different parsing,
                            // we will handle it upstream with the mResolver and a subclass of us
                            collection.add(parse(_Type, (InputType) inputArray.get(i)));
                        }
                    } catch (JSONException e) {
                        ParserLog.printStackTrace(e);
                    }
                }
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        return (P) collection;
    }

    @Override
    public <Q extends Map> Q parseMap(FieldWrapper fieldWrapper, InputType input) {
        if (input instanceof JSONObject) {
            // init the hashmap
            try {
                return (Q) ParserUtils.parseHashMap(fieldWrapper, (JSONObject) input);
            } catch (IllegalAccessException e) {
                ParserLog.printStackTrace(e);
            } catch (InstantiationException e) {
                ParserLog.printStackTrace(e);
            }
        }

        return null;
    }

    @Override
    public <P> P[] parseArray(Class<P> _ElementType, ListInputType input) {
        // Input must already be a JSONArray; unlike parseList, JSON text is not accepted here. The
        // array has one slot per element, and an element that fails to read stays null.
        JSONArray inputArray = (JSONArray) input;
        P[] array = (P[]) Array.newInstance(_ElementType, inputArray.length());

        for (int i = 0; i < inputArray.length(); i++) {
            try {
                // As in parseList, java.lang element types take the raw JSON value and other types
                // are parsed as objects.
                if (_ElementType.getName().startsWith("java.lang")) {
                    Array.set(array, i, inputArray.get(i));
                } else {
                    Array.set(array, i, parse(_ElementType, (InputType) inputArray.get(i)));
                }
            } catch (JSONException e) {
                ParserLog.printStackTrace(e);
            }
        }

        return array;
    }

    /**
     * Finds the first type argument bound in the class hierarchy: starting at cls, it climbs while
     * the direct superclass is not Object and the generic superclass is not parameterized. For
     * class Shelf extends Box<Book>, the walk stops at Shelf and returns Book. The result is a
     * Class or, for an argument such as List<Book>, a ParameterizedType, so callers cast to the
     * form they expect; null comes back when no parameterized superclass is found.
     */
    public Object getClass(Class cls) {
        // A class that extends Object directly has no type argument to find, so it is refused
        // outright.
        if (Object.class.getSimpleName().equals(cls.getSuperclass().getSimpleName())) {
            throw new IllegalArgumentException("Default constructor does not support direct instantiation");
        }

        Class c = cls;
        while (!Object.class.getSimpleName().equals(c.getSuperclass().getSimpleName()) && !(c.getGenericSuperclass() instanceof ParameterizedType)) {
            c = c.getSuperclass();
        }

        if (c.getGenericSuperclass() instanceof ParameterizedType) {
            return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        }

        return null;
    }

    /**
     * Map the JSONObject key/value pairs to the field delegate. i.e. Map keys to fields.
     *
     * @param result    - The instance of the result object
     * @param object    - The JSONObject
     * @param fieldList - The field wrappers of the result class, keyed by JSON key
     * @return the result instance
     */
    public Result processJson(Result result, JSONObject object, HashMap<String, FieldWrapper> fieldList) {
        // Keys are visited in the JSON object's own iteration order and handled one at a time; a
        // key with no matching field is ignored.
        Iterator<String> i = object.keys();

        while (i.hasNext()) {
            String key = i.next();
            try {
                FieldWrapper fieldWrapper = fieldList.get(key);
                if (fieldWrapper == null) {
                    continue;
                }

                Object value = object.get(key);
                // Fields may be private, so access is forced before any assignment.
                fieldWrapper.setAccessible(true);

                // A field with its own handler receives the raw JSON value directly, but only when
                // result is not FieldParsible. For a FieldParsible result, the delegate's
                // parseField is tried first and, if it returns false, the default conversion below
                // runs, not the handler.
                if (fieldWrapper.hasHandler() && !(result instanceof FieldParsible)) {
                    fieldWrapper.set(result, value);

                } else if (!(result instanceof FieldParsible) ||
                        !((FieldParsible) result).parseField(key, new Setter(fieldWrapper.toField(), result), value)) {

                    // The field was not handled by a FieldParsible delegate

                    // USE DEFAULT
                    if (value instanceof JSONObject) {
                        if (fieldWrapper.toField().getType().isPrimitive()) {
                            // This RuntimeException is not among the exceptions caught below, so
                            // it ends processJson and reaches the caller, leaving the remaining
                            // keys unassigned.
                            throw new RuntimeException("The field type is primitive but the value is a " + value.getClass().getSimpleName());
                        }
                        try {
                            // is the field a map?
                            if (ReflectionUtils.implementsInterface(fieldWrapper.toField(), "java.util.Map")) {
                                // A field whose type implements java.util.Map is filled by
                                // parseMap with its wrapper.
                                fieldWrapper.set(result, parseMap(fieldWrapper, (InputType) value));
                            } else {
                                if (fieldWrapper.toField().getGenericType() instanceof TypeVariable) {
                                    // A field declared with a type variable, such as T, takes its
                                    // class from the first type argument that getClass finds for
                                    // result's class; the cast to Class needs that argument to be
                                    // a plain class.
                                    Class elementClass = (Class) getClass(result.getClass());
                                    fieldWrapper.set(result, parse(elementClass, (InputType) value));
                                } else {
                                    // Otherwise the declared field type is instantiated and parsed
                                    // recursively.
                                    fieldWrapper.set(result, parse(fieldWrapper.getType(), (InputType) value));
                                }
                            }
                        } catch (IllegalAccessException e) {
                            ParserLog.printStackTrace(e);
                        }
                    } else if (value instanceof JSONArray) {
                        // an array of objects
                        try {
                            if (fieldWrapper.toField().getType().isArray()) {
                                Class arrayClass = fieldWrapper.toField().getType().getComponentType();
                                if (arrayClass.isPrimitive()) {
                                    // parseArray gives an Object[], which cannot be an int[] or the
                                    // like; an element that fails to read keeps the default
                                    JSONArray items = (JSONArray) value;
                                    Object array = Array.newInstance(arrayClass, items.length());
                                    for (int n = 0; n < items.length(); n++) {
                                        Object item = ParserUtils.getValue(null, arrayClass, items.get(n));
                                        if (item != null) {
                                            Array.set(array, n, item);
                                        }
                                    }
                                    fieldWrapper.set(result, array);
                                } else {
                                    // Components that are not primitive are filled by parseArray,
                                    // so java.lang components get raw JSON values and others are
                                    // parsed as objects.
                                    fieldWrapper.set(result, parseArray(arrayClass, (ListInputType) value));
                                }
                            } else if (fieldWrapper.toField().getGenericType() instanceof TypeVariable) {
                                // Here the superclass type argument must itself be parameterized,
                                // e.g. List<Item>, giving element Item and collection type List.
                                ParameterizedType parameterizedType = (ParameterizedType) getClass(result.getClass());

                                // If that type argument is a plain class, the cast above throws
                                // ClassCastException, which the catch below logs, leaving the
                                // field unchanged.
                                Class elementType = (Class) parameterizedType.getActualTypeArguments()[0];
                                Class collectionType = (Class) parameterizedType.getRawType();

                                fieldWrapper.set(result, parseList(collectionType, elementType, (ListInputType) value));
                            } else {
                                // Get the generic type of the field
                                ParameterizedType parameterizedType = (ParameterizedType) fieldWrapper.toField().getGenericType();

                                // Get the element type for the collection
                                Class elementType = (Class) parameterizedType.getActualTypeArguments()[0];

                                // Get the collection Object type
                                Class collectionType = fieldWrapper.getType();

                                // For a field declared List<Tag>, the element type is Tag and the
                                // collection type is the declared List; a raw List field has no
                                // ParameterizedType, so the cast fails and the catch logs it.
                                fieldWrapper.set(result, parseList(collectionType, elementType, (ListInputType) value));
                            }
                        } catch (ClassCastException e) {
                            ParserLog.printStackTrace(e);
                        }
                    } else {
                        // a normal primitive data type or String
                        try {
                            // Scalars are rebuilt from their text through a public String
                            // constructor, boxed for primitive fields.
                            Constructor<?> constructor = null;

                            // do we have a primitive data type?
                            if (fieldWrapper.getType().isPrimitive()) {
                                // capitalize the name of the primitive type to get the equivalent boxed type
                                String classname = fieldWrapper.getType().getName();
                                // Upper-cases the first letter of the primitive name: long gives
                                // Long and boolean gives Boolean, while int and char give Int and
                                // Char, which are handled next.
                                String clazz = classname.replaceFirst(classname.charAt(0) + "", new String(classname.charAt(0) + "").toUpperCase());

                                // the two primitive types whose boxed names differ
                                if (clazz.equals("Int")) {
                                    clazz = "Integer";
                                } else if (clazz.equals("Char")) {
                                    clazz = "Character";
                                    // Character has no String constructor: a char takes a one-character text
                                    if (value.toString().length() == 1) {
                                        fieldWrapper.set(result, value.toString().charAt(0));
                                        // Moves straight to the next key, skipping the constructor
                                        // path; a char value longer than one character goes on to
                                        // getConstructor, whose NoSuchMethodException is logged
                                        // and leaves the field unchanged.
                                        continue;
                                    }
                                }

                                // it is a boxed type!
                                Class<?> boxed = Class.forName("java.lang." + clazz);
                                // For an int field and the value 30, this finds Integer(String)
                                // and builds Integer 30 from "30".
                                constructor = boxed.getConstructor(String.class);

                            } else {
                                // a date type or another type with a String constructor
                                if (fieldWrapper.getType().getName().equals("java.util.Date")) {
                                    // Dates are read with the current locale's default short
                                    // date-and-time format; other text throws ParseException,
                                    // which is logged.
                                    fieldWrapper.set(result, DateFormat.getInstance().parse(value.toString()));
                                    continue;
                                } else {
                                    // Any other type, String included, needs a public String
                                    // constructor; a type without one throws
                                    // NoSuchMethodException, which is logged below.
                                    constructor = fieldWrapper.getType().getConstructor(String.class);
                                }
                            }

                            // Everything passes through toString, so a JSON 3.0 sent to an int
                            // field becomes Integer("3.0"), whose NumberFormatException arrives
                            // wrapped in InvocationTargetException and is logged; JSON null
                            // arrives as the text "null" and fails the same way for numbers.
                            fieldWrapper.set(result, constructor.newInstance(value.toString()));

                        } catch (InstantiationException e) {
                            ParserLog.printStackTrace(e);
                        } catch (InvocationTargetException e) {
                            ParserLog.printStackTrace(e);
                        } catch (NoSuchMethodException e) {
                            ParserLog.printStackTrace(e);
                        } catch (ClassNotFoundException e) {
                            ParserLog.printStackTrace(e);
                        } catch (ParseException e) {
                            ParserLog.printStackTrace(e);
                        }
                    }
                }
            } catch (JSONException e) {
                // These failures are logged per key, and the loop continues with the next key.
                ParserLog.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ParserLog.printStackTrace(e);
            }
        }

        // Returns the same instance that was passed in, now with its fields set.
        return result;
    }
}
