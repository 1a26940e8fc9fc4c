/*
 * Copies annotated fields of an object to and from an Android Bundle by reflection. createBundle
 * gathers PISave fields from the object's class and its superclasses and writes their current
 * values straight into the Bundle's internal map. loadBundle gathers PIArg and PISave fields the
 * same way and sets each one from the bundle entry under its derived key. The static
 * sUseConstraints switch, off by default, decides whether loadBundle enforces PIArg's required and
 * nonNull flags by throwing.
 */
package com.lorretor.android.powerinflater.bundle;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.lorretor.android.powerinflater.exception.ArgumentNonNullException;
import com.lorretor.android.powerinflater.exception.ArgumentRequiredException;
import com.lorretor.android.powerinflater.utils.PowerUtils;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bundler {
    /**
     * Shared by all callers; while false, missing or null arguments are skipped instead of
     * throwing ArgumentRequiredException or ArgumentNonNullException.
     */
    private static boolean sUseConstraints = false;

    public static void setUseConstraints(boolean useSaveConstraints) {
        sUseConstraints = useSaveConstraints;
    }

    /**
     * Fills PIArg and PISave fields of the target from the bundle; a null bundle leaves every field
     * untouched.
     */
    public static void loadBundle(Object target, Bundle bundle) {

        if (bundle == null) {
            return;
        }
        List<Field> arguments = new ArrayList<Field>();
        // The collected list holds the subclass's fields first, then each superclass's in turn.
        setAllFields(target, bundle, getAllFieldsWithArgAnnotation(arguments, target.getClass()));
    }

    /**
     * Create and populate a Bundle from the fields of an object annotated with PISave
     *
     * @param obj to save
     * @return the populated bundle
     */
    public static Bundle createBundle(Object obj) {
        List<Field> fields = new ArrayList<Field>();
        fields = getAllFieldsWithSaveAnnotation(fields, obj.getClass());

        Bundle bundle = new Bundle();
        
        // Values go into the internal mMap directly rather than through typed put methods, so a
        // field value of any type can be stored.
        Map<String, Object> map = getMapField(bundle);
        if (map == null) {
            // Something really is wrong, so log an error
            Log.e("Bundler", "Cannot find the map field from bundle. Is it a version problem?");
            // Without the map no field can be stored, so the caller gets an empty Bundle.
            return bundle;
        }
        // If these private members cannot be found they stay null, and the puts below go ahead
        // without unparceling or touching mFdsKnown.
        Method unparcel = null;
        try {
            unparcel = BaseBundle.class.getDeclaredMethod("unparcel");
            unparcel.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Field fdsKnown = null;
        try {
            fdsKnown = Bundle.class.getDeclaredField("mFdsKnown");
            fdsKnown.setAccessible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        for (Field field : fields) {
            PISave annotation = field.getAnnotation(PISave.class);
            String key;

            // An empty key falls back to the field name as written, with no stripping of a leading
            // m: a field mCount is stored under mCount.
            if (annotation.key().equals("")) {
                key = field.getName();
            } else {
                key = annotation.key();
            }

            try {
                field.setAccessible(true);
                Object result = field.get(obj);

                if (unparcel != null) {
                    try {
                        // Called before every put so the bundle is unparcelled before its map is
                        // written.
                        unparcel.invoke(bundle);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // Parcelable and Parcelable[] values set the bundle's mFdsKnown flag to false
                // before they are stored.
                if (result instanceof Parcelable || result instanceof Parcelable[]) {
                    if (fdsKnown != null) {
                        fdsKnown.set(bundle, false);
                    }
                } else if (result instanceof ArrayList) {
                    TypeVariable<?>[] types = result.getClass().getTypeParameters();
                    if (types != null && types.length == 1) {
                        if (types[0] instanceof Parcelable) {
                            if (fdsKnown != null) {
                                fdsKnown.set(bundle, true);
                            }
                        }
                    }
                } else if (result instanceof SparseArray) {
                    TypeVariable<?>[] types = result.getClass().getTypeParameters();
                    if (types != null && types.length == 1) {
                        if (types[0] instanceof Parcelable) {
                            if (fdsKnown != null) {
                                fdsKnown.set(bundle, true);
                            }
                        }
                    }
                }

                // Keys are not checked for duplicates, so a later field with the same key, such as
                // one from a superclass, replaces the earlier value.
                map.put(key, result);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    /**
     * Each field's key comes from PIArg.argName, or from PISave.key when the field has only
     * PISave, falling back to the field name; lookups try that key and then the key with m
     * prepended.
     */
    private static void setAllFields(Object target, Bundle bundle, List<Field> fields) {
        for (Field field : fields) {
            PIArg annotation = field.getAnnotation(PIArg.class);
            String name;

            if (annotation == null) {
                // A PISave field is read back under the key createBundle stored it with
                PISave save = field.getAnnotation(PISave.class);
                name = save.key().equals("") ? field.getName() : save.key();
            }
            else if (annotation.argName().equals("") && annotation.argName() != null) {
                name = field.getName();
                boolean testM = false;
                for (int i = 0; i < name.length(); i++) {
                    char chr = name.charAt(i);

                    if (i == 0 && chr == 'm') {
                        testM = true;
                        break;
                    } else if (i == 1) {
                        break;
                    }
                }
                if (testM) {
                    name = field.getName().replaceFirst("m", "");
                }
            } else {
                name = annotation.argName();
            }
            // The required check runs only for PIArg fields and only while sUseConstraints is on;
            // otherwise an absent key leaves the field at its current value.
            if (!bundle.containsKey(name) && !bundle.containsKey("m" + name)) {
                if (sUseConstraints && annotation != null && annotation.required()) {
                    throw new ArgumentRequiredException(
                            "Required argument named: " + name + " was not found in the Bundle for object of class: " + " " + target.getClass().getName());
                }
            }
            else {
                try {
                    Object value = bundle.get(name);
                    // bundle.get returns null both for a missing key and for a key stored with a
                    // null value, so the m-prefixed key is tried in either case.
                    if (value == null) {
                        // Try prepending the "m" back, just in case
                        value = bundle.get("m" + name);
                    }
                    if (value != null) {
                        field.setAccessible(true);
                        try {
                            field.set(target, value);
                        } catch (IllegalArgumentException e) {
                            // A value whose type does not fit the field is rethrown with the
                            // bundle item's class, the key and the target class.
                            throw new IllegalArgumentException(
                                    "Illegal Bundle item: " + value.getClass() + " with name: " + name + " for class: " + target.getClass());
                        }
                    } else if (sUseConstraints && annotation != null && annotation.nonNull()) {
                        throw new ArgumentNonNullException(
                                "Argument named: " + name + " broke the non-null constraint in the Bundle for object of class: " + target.getClass().getName());
                    }
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Appends into the given list and recurses up the superclass chain, stopping at the first
     * superclass whose name starts with android, so fields declared in that superclass and above
     * are not collected.
     */
    private static List<Field> getAllFieldsWithSaveAnnotation(List<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (PowerUtils.isData(field.getType().getName()) || (ReflectionUtils.isClassChild(field.getType(), "java.lang.Object"))) {
                if (field.isAnnotationPresent(PISave.class)) {
                    fields.add(field);
                }
            }
        }

        if (type.getSuperclass() != null && !type.getSuperclass().getName().startsWith("android")) {
            fields = getAllFieldsWithSaveAnnotation(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Same walk as getAllFieldsWithSaveAnnotation, but a field qualifies with either PIArg or
     * PISave, which lets loadBundle restore what createBundle saved.
     */
    private static List<Field> getAllFieldsWithArgAnnotation(List<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (PowerUtils.isData(field.getType().getName()) || (ReflectionUtils.isClassChild(field.getType(), "java.lang.Object"))) {
                if (field.isAnnotationPresent(PIArg.class) || field.isAnnotationPresent(PISave.class)) {
                    fields.add(field);
                }
            }
        }

        if (type.getSuperclass() != null && !type.getSuperclass().getName().startsWith("android")) {
            fields = getAllFieldsWithArgAnnotation(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Reads BaseBundle's private mMap; returns null when the field is missing, inaccessible or not
     * a Map, and createBundle then stores nothing.
     */
    private static Map<String, Object> getMapField(Bundle bundle) {
        Field field;
        try {
            field = BaseBundle.class.getDeclaredField("mMap");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) field.get(bundle);
            return result;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }
}
