/*
 * Static helpers move data between plain objects and org.json values by reflection. Serialization
 * starts at toJSON, which filters an object's fields and hands each one to setValue, offering it
 * first to a FieldParsible object's own parseField through a JSONSetter. setValue recurses through
 * toJSON and toJSONArray for nested objects and lists. Deserialization delegates to JSONParser or
 * StrictJSONParser. getRequired, valueDifference and merge combine into partial objects that hold
 * the JSONRequired fields plus the values that changed.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSON {

    /**
     * Throws NullPointerException on a null object; static fields are skipped.
     */
    public static JSONObject toJSON(Object object) {
        // get all of the fields possible
        Field[] fields = ReflectionUtils.getAllFields(object.getClass());
        JSONObject json = new JSONObject();
        // A FieldParsible object gets the first say over each field; the other branch applies the
        // same filters but always uses the default serialization.
        boolean isFieldParsible = object instanceof FieldParsible;

        if (isFieldParsible) {
            // use the field parsible interface to delegate parsing
            FieldParsible fieldParsible = (FieldParsible) object;

            for (int index = 0; index < fields.length; index++) {
                Field field = fields[index];
                // skip static fields
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // skip JSON Ignore fields
                if (ReflectionUtils.fieldHasAnnotation(field, JSONIgnore.class)) {
                    continue;
                }

                String name = field.getName();

                // hacky way to exclude synthetic outer class fields from being serialized
                if (name.equals("this$0")) {
                    continue;
                }

                // Fields may be private, so access is forced before reading; setValue does the
                // same again for the fields it handles.
                field.setAccessible(true);

                Object value = null;
                try {
                    // If reading fails, the error is printed and parseField still receives null as
                    // the value.
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // if the field parser delegate does not handle this the default JSON parsing will be used
                if (!fieldParsible.parseField(name, new JSONSetter(field, json), value)) {
                    // default to JSON parsing
                    setValue(field, object, json);
                }
            }
        } else {
            for (int index = 0; index < fields.length; index++) {
                // hacky way to exclude synthetic outer class fields from being serialized; static
                // and JSON Ignore fields are skipped too
                Field field = fields[index];
                if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("this$0") || ReflectionUtils.fieldHasAnnotation(field, JSONIgnore.class)) {
                    continue;
                }
                // default to JSON parsing
                setValue(field, object, json);
            }
        }

        return json;
    }

    /**
     * Passes no toParse class, so lists inside this field serialize their elements in full through
     * toJSON.
     */
    static void setValue(Field field, Object object, JSONObject json) {
        setValue(field, object, json, null);
    }

    /**
     * toParse only affects List values: when it is non-null, each non-scalar list element is
     * reduced to its JSONRequired fields via getRequired, while nested objects and map values
     * ignore it.
     */
    static void setValue(Field field, Object object, JSONObject json, Class toParse) {
        field.setAccessible(true);
        try {
            Object value = field.get(object);

            // Scalars are stored as their text, so an Integer 42 becomes the JSON string "42" and
            // true becomes "true"; the JSON types of numbers and booleans are not kept.
            if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean)) {
                try {
                    json.put(field.getName(), value.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (value instanceof List) {
                try {
                    json.put(field.getName(), JSON.toJSONArray((List<?>) value, toParse));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (value instanceof Map) {
                // Map values go into mapJSON as they are, without passing through toJSON, and each
                // key becomes its toString text, so keys must be non-null.
                Map<Object, Object> map = ((Map<Object, Object>) value);
                Set<Object> keys = map.keySet();
                Iterator<Object> i = keys.iterator();

                JSONObject mapJSON = new JSONObject();
                while (i.hasNext()) {
                    Object key = i.next();
                    try {
                        mapJSON.put(key.toString(), map.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    json.put(field.getName(), mapJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value != null) {
                try {
                    // Any other object is serialized recursively with all its fields, regardless
                    // of toParse.
                    json.put(field.getName(), JSON.toJSON(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setValue, nulls, strings, numbers and booleans are put into the array as they are, so
     * [1, "a", null] stays [1, "a", null]; other elements are serialized through toJSON.
     */
    public static JSONArray toJSONArray(List<?> list) {
        JSONArray a = new JSONArray();
        for (Object obj : list) {
            if (obj == null || (obj instanceof String) || (obj instanceof Number) || (obj instanceof Boolean)) {
                a.put(obj);
            } else {
                a.put(toJSON(obj));
            }
        }
        return a;
    }

    /**
     * With a null toParse this gives the same array as the one-argument overload; otherwise
     * non-scalar elements contribute only their JSONRequired fields.
     */
    public static JSONArray toJSONArray(List<?> list, Class toParse) {
        JSONArray a = new JSONArray();
        for (Object obj : list) {
            if (obj == null || (obj instanceof String) || (obj instanceof Number) || (obj instanceof Boolean)) {
                a.put(obj);
            } else {
                if (toParse != null) {
                    a.put(getRequired(obj));
                } else {
                    a.put(toJSON(obj));
                }

            }
        }
        return a;
    }

    /**
     * Collects the values of object in the order its keys() iterator yields them; the keys
     * themselves are dropped.
     */
    public static JSONArray itemize(JSONObject object) {
        Iterator<String> i = object.keys();

        JSONArray array = new JSONArray();
        while (i.hasNext()) {
            String key = i.next();
            try {
                array.put(object.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Itemizes a JSONObject into a JSONArray of its values, storing each object value's
     * original key under the given key (here "id")
     * <pre>
     * {
     * "item1": {...},
     * "item2": {...}
     * }
     * <p/>
     * [
     * {...,"id": "item1",...},
     * {...,"id": "item2",...}
     * ]
     * </pre>
     */
    public static JSONArray itemizeWithIndices(String key, JSONObject object) {
        Iterator<String> i = object.keys();

        JSONArray array = new JSONArray();
        while (i.hasNext()) {
            String _key = i.next();
            try {
                Object o = object.get(_key);
                // The child JSONObjects of the input are changed in place, so afterwards the input
                // also carries the added key, and a child that already has a member with that name
                // loses its old value.
                if (o instanceof JSONObject) {
                    ((JSONObject) o).put(key, _key);
                }
                // Values that are not JSONObjects, such as strings or numbers, are added without
                // any record of their key.
                array.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Element types under java.lang are copied as the raw array values; other types are built by
     * reflection from each element.
     */
    public static <T> ArrayList<T> toArrayList(JSONArray array, Class<T> _Type) {
        return new JSONParser<T, JSONObject, JSONArray>().parseList(ArrayList.class, _Type, array);
    }

    /**
     * The class needs a no-argument constructor reachable by newInstance; if creating it fails,
     * the result is null.
     */
    public static <T> T toObject(JSONObject json, Class<T> _Type) {
        return new JSONParser<T, JSONObject, JSONArray>().parse(_Type, json);
    }

    /**
     * Copies by a round trip through JSON, so static, JSONIgnore and null fields get whatever a
     * new instance gives them, and scalars are rebuilt from their text: an int 7 goes out as "7"
     * and comes back through the Integer String constructor.
     */
    public static <T> T copyObject(T object, Class<T> _Type) {
        return toObject(toJSON(object), _Type);
    }

    /**
     * Only fields annotated JSONRequired are written, and a list among them is itself reduced to
     * its elements' JSONRequired fields.
     */
    public static JSONObject getRequired(Object object) {
        // get all of the fields marked as required
        List<Field> fields = ReflectionUtils.getFieldsWithAnnotation(object.getClass(), JSONRequired.class);
        JSONObject json = new JSONObject();
        for (Field field : fields) {
            setValue(field, object, json, JSONRequired.class);
        }
        return json;
    }

    public static JSONObject merge(JSONObject input, JSONObject merge) {
        JSONObject output = null;
        try {
            // Copying input through its text leaves input itself unchanged; every key from merge
            // then overwrites the copy's value.
            output = new JSONObject(input.toString());
            Iterator<String> i = merge.keys();
            while (i.hasNext()) {
                String key = i.next();
                // getJSONObject throws for any value that is not an object, so strings, numbers,
                // booleans and arrays are put through the catch branch instead.
                try {
                    // duplicate the JSON Object
                    output.put(key, merge.getJSONObject(key));
                } catch (JSONException e) {
                    // just put the lowest object into the new object, keeping its JSON type
                    output.put(key, merge.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if input cannot be copied.
        return output;
    }

    /**
     * Only keys of compare are examined: a key appears in the output with input's value when input
     * has it and equals finds it different from compare's. For input {"a":"1","b":"2","c":"3"} and
     * compare {"a":"1","b":"5"} the output is {"b":"2"}, and "c" is never reported.
     */
    public static JSONObject valueDifference(JSONObject input, JSONObject compare) {
        JSONObject output = new JSONObject();
        Iterator<String> keys = compare.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object valueLeft = null;
            Object valueRight = null;
            try {
                valueLeft = input.get(key);
            } catch (JSONException e) {

            }

            try {
                valueRight = compare.get(key);
            } catch (JSONException e) {

            }

            // A key missing from input leaves valueLeft null and is skipped, so removals are not
            // reported.
            if ((valueLeft != null) && (!valueLeft.equals(valueRight))) {
                try {
                    output.put(key, valueLeft);
                } catch (JSONException e) {

                }
            }
        }
        return output;
    }

    /**
     * Differences are merged over the required fields, so on a shared key the changed value wins.
     */
    public static JSONObject getValueDifferenceAndRequired(Object toCompare, JSONObject object, JSONObject compare) {
        JSONObject required = getRequired(toCompare);
        JSONObject difference = valueDifference(object, compare);
        return merge(required, difference);
    }

    public static JSONObject getValueDifferenceAndRequired(Object toCompare, JSONObject compare) {
        JSONObject required = getRequired(toCompare);
        // The left side comes from toJSON, whose scalars are strings: a field count of 3 becomes
        // "3", which is not equal to a number 3 in compare, so that key is reported as changed.
        JSONObject difference = valueDifference(JSON.toJSON(toCompare), compare);
        return merge(required, difference);
    }

    /**
     * Returns null when o is not a JSONObject or lacks the key; the cast to T is unchecked, so a
     * wrong type only shows up where the caller uses the value.
     */
    public static <T> T get(String key, Object o) {
        if (o instanceof JSONObject) {
            try {
                return (T) ((JSONObject) o).get(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Returns 0 when o is not a JSONObject or the value cannot be read as an int, so a stored 0
     * and a failure look the same.
     */
    public static int getInt(String key, Object o) {
        if (o instanceof JSONObject) {
            try {
                return ((JSONObject) o).getInt(key);
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    /**
     * Updates object in place from the keys present in update and returns the same instance.
     */
    public static <T> T updateObject(T object, JSONObject update) {
        new StrictJSONParser<T>().parse(object, update);
        return object;
    }

    /**
     * Removes, through the key iterator, every key whose value isNull reports as null.
     */
    public static void removeAllNulls(JSONObject object) {
        Iterator<String> i = object.keys();
        while (i.hasNext()) {
            if (object.isNull(i.next())) {
                i.remove();
            }
        }
    }
}
