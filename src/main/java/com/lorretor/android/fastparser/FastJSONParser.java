/*
 * Maps fastjson JSONObject and JSONArray data, or raw JSON text, onto Java objects by reflection.
 * parse(Class, data) builds an instance with its no-arg constructor and hands it to processJson,
 * which walks the JSON keys, finds each field through the ClassFieldMap key map and converts the
 * value by its kind: nested objects go to parseMap or back into parse, arrays to parseArray or
 * parseList, and scalars through a String constructor. parseList and parseArray call parse again
 * for element classes outside java.lang, so nested structures are handled by recursion. An error
 * on one key or element is caught so the rest are still parsed; parseHashMap drops such errors
 * silently, and the other methods log them through ParserLog.
 */
package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.List;
import java.util.Map;

public class FastJSONParser<Result, InputType, ListInputType> implements Parser<Result, InputType, ListInputType>{

    @Override
    public Result parse(Class cls, InputType data) {
        Object obj = null;

        try {
            // Class.newInstance needs an accessible no-arg constructor; if that fails, obj stays
            // null, the overload below does nothing for a null target, and null is returned.
            obj = cls.newInstance();
        } catch (InstantiationException ignored) {

        } catch (IllegalAccessException ignored) {

        }

        parse((Result) obj, data);
        return (Result) obj;
    }

    @Override
    public void parse(Result result, InputType data) {
        JSONObject jsonObject = null;

        // Only a String or a JSONObject is accepted; any other input leaves jsonObject null, so
        // the target is returned untouched.
        if (data instanceof String) {
            jsonObject = JSON.parseObject((String) data);
        } else if(data instanceof JSONObject) {
            jsonObject = (JSONObject) data;
        }

        if (jsonObject != null && result != null)
            processJson(result, jsonObject, ClassFieldMap.getFieldMap(result.getClass()));
    }

    @Override
    public <P extends List<Result>> P parseList(Class listClass, Class cls, ListInputType data) {
        List list = null;
        JSONArray jsonArray = null;

        if (data instanceof String) {
            jsonArray = JSON.parseArray((String)data);
        } else if (data instanceof JSONArray) {
            jsonArray = (JSONArray) data;
        }

        try {
            // If the list cannot be created, list stays null and the method returns null even when
            // jsonArray holds data.
            list = (P) ParserUtils.newInstance(listClass, ArrayList.class);

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        // Types under java.lang are converted to the element class, so a JSON
                        // number parsed as an Integer becomes a Long for a list of Long.
                        if (cls.getName().startsWith("java.lang")) {
                            list.add(jsonArray.getObject(i, cls));
                        } else {
                            // The element is handed to parse as is, so an element that is neither
                            // a String nor a JSONObject yields a fresh, unfilled instance.
                            list.add(parse(cls, (InputType) jsonArray.get(i)));
                        }
                    } catch (Throwable e) {
                        // A failing element is logged and skipped, so the list can be shorter than
                        // the JSON array.
                        ParserLog.printStackTrace(e);
                    }
                }
            }
        } catch (InstantiationException e) {

        } catch (IllegalAccessException e) {

        }

        return (P) list;
    }

    @Override
    public <Q extends Map> Q parseMap(FieldWrapper fieldWrapper, InputType data) {
        // Any input other than a JSONObject returns null.
        if (data instanceof JSONObject) {
            try {
                return (Q) parseHashMap(fieldWrapper, (JSONObject) data);
            } catch (IllegalAccessException e) {
                ParserLog.printStackTrace(e);
            } catch (InstantiationException e) {
                ParserLog.printStackTrace(e);
            }
        }

        return null;
    }

    public static Map parseHashMap(FieldWrapper fieldWrapper, JSONObject jsonObject) throws IllegalAccessException, InstantiationException {
        Map map;
        Class valueClass;

        // The map's value type is taken from the second generic argument of the declared field, so
        // a Map<String, Foo> field yields Foo here.
        valueClass = (Class<?>)((ParameterizedType)fieldWrapper.toField()
                .getGenericType())
                .getActualTypeArguments()[1];

        // Keys are kept as the JSON strings, and each value is converted to valueClass.
        map = (Map) ParserUtils.newInstance(fieldWrapper.getType(), HashMap.class);

        for (String key : jsonObject.keySet()) {
            try {
                // The cast in the valueClass lookup throws ClassCastException for a raw Map field
                // or a generic value type such as List<Foo>. That exception reaches the caller;
                // processJson's outer catch logs it.
                map.put(key, ParserUtils.getValue(null, valueClass, jsonObject.get(key)));
            } catch (Throwable t) {

            }
        }

        return map;
    }

    /**
     * Builds the list with listClass's no-arg constructor and converts each element through
     * ParserUtils.getValue; unlike parseList, any error propagates to the caller.
     */
    public static List<?> parse(Parser parser, JSONArray jsonArray, Class listClass, Class classOfT) throws Throwable {
        List list = (List) listClass.newInstance();

        for (int i = 0; i < jsonArray.size(); i++)
            list.add(ParserUtils.getValue(null, classOfT, jsonArray.get(i)));

        return list;
    }

    @Override
    public <P> P[] parseArray(Class<P> elementClass, ListInputType data) {
        // data must already be a JSONArray; a String here fails the cast with ClassCastException.
        JSONArray jsonArray = (JSONArray) data;
        // elementClass must not be primitive, because Array.newInstance would then return
        // something like an int[], which cannot be cast to Object[]; processJson sends primitive
        // arrays to toJavaObject instead.
        Object[] array = (P[]) Array.newInstance(elementClass, jsonArray.size());

        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                if (elementClass.getName().startsWith("java.lang")) {
                    Array.set(array, i, jsonArray.getObject(i, elementClass));
                } else {
                    Array.set(array, i, parse(elementClass, (InputType) jsonArray.get(i)));
                }
            }  catch (Throwable t) {
                // A failing slot is logged and left at its default, null.
                ParserLog.printStackTrace(t);
            }
        }

        return (P[]) array;
    }

    /**
     * Used in multi-level inheritance. Retrieve the parametrized class.
     *
     * @param clazz child class
     */
    public Object getClass(Class clazz){
        // This climbs superclasses until one extends a parameterized type, then returns that
        // type's first argument. For example, with class C extends B and B extends A<Foo>, the
        // lookup passes over C, stops at B and returns Foo. The result is a Type and may itself be
        // parameterized. A class that extends Object directly is rejected.
        if(Object.class.getSimpleName().equals(clazz.getSuperclass().getSimpleName())){
            throw new IllegalArgumentException("Default constructor does not support direct instantiation");
        }
        while(!Object.class.getSimpleName().equals(clazz.getSuperclass().getSimpleName())
                && !(clazz.getGenericSuperclass() instanceof ParameterizedType)){
            clazz = clazz.getSuperclass();
        }

        if(clazz.getGenericSuperclass() instanceof ParameterizedType){
            return ((ParameterizedType) (clazz.getGenericSuperclass())).getActualTypeArguments()[0];
        } else {
            return null;
        }
    }

    /**
     * keyMap maps JSON keys to fields, so a JSON key with no matching field is ignored.
     */
    public Result processJson(Result target, JSONObject jsonObject, HashMap<String, FieldWrapper> keyMap){
        for (String key : jsonObject.keySet()) {
            try {
                Object value = jsonObject.get(key);
                FieldWrapper fieldWrapper = keyMap.get(key);

                if(fieldWrapper == null) {
                    continue;
                }

                // This allows private fields to be set.
                fieldWrapper.setAccessible(true);
                // A field with a handler receives the raw JSON value without any conversion here,
                // unless the target is FieldParsible.
                if (fieldWrapper.hasHandler() && !(target instanceof FieldParsible)) {
                    fieldWrapper.set(target, value);
                } else{
                    // A FieldParsible target gets the first chance at every key. If parseField
                    // returns true, the key is done; otherwise the default conversion below runs,
                    // even for fields that have a handler.
                    if(target instanceof FieldParsible){
                        if(((FieldParsible) target).parseField(key, new Setter(fieldWrapper.toField(), target), value))
                            continue;
                    }
                    if (value instanceof JSONObject) {
                        //Convert to HasMap if target requires it
                        try {
                            if (ReflectionUtils.implementsInterface(fieldWrapper.toField(), "java.util.Map")) {
                                fieldWrapper.set(target, parseMap(fieldWrapper, (InputType)value));
                            } else if (fieldWrapper.toField().getGenericType() instanceof TypeVariable) {
                                // For a field declared with a type variable, the concrete class
                                // comes from the first type argument of the target's parameterized
                                // superclass.
                                fieldWrapper.set(target, parse((Class<Result>)getClass(target.getClass()), (InputType)value));
                            } else {
                                fieldWrapper.set(target, parse(fieldWrapper.getType(), (InputType)value));
                            }
                        } catch (IllegalAccessException e) {
                            ParserLog.printStackTrace(e);
                        }
                    } else if (value instanceof JSONArray){
                        try {
                            if (fieldWrapper.toField().getType().isArray() && fieldWrapper.toField().getType().getComponentType().isPrimitive()) {
                                // parseArray gives an Object[], which cannot be an int[] or the like
                                fieldWrapper.set(target, ((JSONArray) value).toJavaObject(fieldWrapper.getType()));
                            } else if (fieldWrapper.toField().getType().isArray()) {
                                // The component type drives element parsing; for example, a Foo[]
                                // field parses each element as Foo.
                                fieldWrapper.set(target, parseArray(fieldWrapper.toField().getType().getComponentType(), (ListInputType) value));
                            } else if (fieldWrapper.toField().getGenericType() instanceof TypeVariable) {
                                // For a type-variable list, the superclass argument must itself be
                                // parameterized. For example, A<ArrayList<Foo>> gives the
                                // collection class ArrayList and the element class Foo.
                                ParameterizedType genericSuperclass = (ParameterizedType) getClass(target.getClass());
                                Class<Result> cls = (Class<Result>) genericSuperclass.getActualTypeArguments()[0];
                                Class<Result> collectionType = (Class<Result>) genericSuperclass.getRawType();
                                fieldWrapper.set(target, parseList(collectionType, cls, (ListInputType) value));
                            } else {
                                //Handle parameterized lists
                                Class<Result> cls = (Class<Result>) ((ParameterizedType)fieldWrapper.toField().getGenericType()).getActualTypeArguments()[0];
                                // The element class is the field's first generic argument, so
                                // List<Foo> gives Foo. A raw List field fails the
                                // ParameterizedType cast, and the catch below logs it.
                                fieldWrapper.set(target, parseList(fieldWrapper.getType(), cls, (ListInputType) value));
                            }
                        } catch (ClassCastException e) {
                            ParserLog.printStackTrace(e);
                        }
                    } else {
                        //Invoke constructor implicitly if exists
                        try {
                            Constructor constructor;
                            // A primitive type is mapped to its wrapper by capitalising the first
                            // letter, so "long" becomes "Long"; "int" and "char" need the two
                            // special names below.
                            if (fieldWrapper.getType().isPrimitive()) {
                                String typeName = fieldWrapper.getType().getName();
                                String newTypeName = typeName.replaceFirst(""+typeName.charAt(0), new String(""+typeName.charAt(0)).toUpperCase());
                                if (newTypeName.equals("Int")) {
                                    newTypeName = "Integer";
                                } else if (newTypeName.equals("Char")) {
                                    newTypeName = "Character";
                                    // Character has no String constructor: a char takes a one-character text
                                    if (value.toString().length() == 1) {
                                        fieldWrapper.set(target, value.toString().charAt(0));
                                        continue;
                                    }
                                }
                                // The wrapper's String constructor then converts the text; for
                                // example, a JSON 42 for a long field becomes new Long("42"). A
                                // char text longer or shorter than one character ends here with
                                // NoSuchMethodException, which is logged.
                                constructor = Class.forName("java.lang."+newTypeName).getConstructor(String.class);
                            } else if (fieldWrapper.getType().getName().equals("java.util.Date")) {
                                // DateFormat.getInstance uses the locale's default short date-time
                                // format; text in any other format throws ParseException, which is
                                // logged, and the field is left as it was.
                                DateFormat formatter = DateFormat.getInstance();
                                fieldWrapper.set(target, formatter.parse(value.toString()));
                                continue;
                            } else {
                                // Any other type needs a public constructor that takes a String,
                                // such as String itself.
                                constructor = fieldWrapper.getType().getConstructor(String.class);
                            }

                            // A JSON null reaches this point as a null value, so value.toString()
                            // throws NullPointerException; the outer catch logs it and the field
                            // keeps its old value.
                            fieldWrapper.set(target, constructor.newInstance(value.toString()));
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
            } catch (Throwable t) {
                ParserLog.printStackTrace(t);
            }
        }

        return target;
    }
}
