/*
 * Reflection lookups that walk a class's whole hierarchy up to and including Object, with no
 * filtering beyond what each method names. Fields and methods are collected from the subclass
 * first, then from each superclass in turn. The list-taking overloads append to the caller's list
 * and return that same list.
 */
package com.lorretor.android.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection lookups over a class and all of its superclasses.
 */
public class ReflectionUtils {

    public static Field[] getAllFields(Class<?> type) {
        List<Field> fields = getAllFields(new ArrayList<Field>(), type);
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * Collects every declared field, private and static ones included, with nothing removed when a
     * subclass hides a superclass field of the same name.
     */
    public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Adds the fields whose type is named typeName.
     */
    public static List<Field> getAllFields(String typeName, List<Field> fields, Class<?> type) {
        for (Field field : getAllFields(type)) {
            // Class.getName is compared, so a nested type needs its "Outer$Inner" form and an int
            // array is named "[I".
            if (field.getType().getName().equals(typeName)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Adds the methods whose name starts with prefix.
     */
    public static List<Method> getAllMethods(List<Method> methods, Class<?> type, String prefix) {
        // Overrides are not merged: a method redeclared in a subclass appears once per declaring
        // class. Object's methods are included too, so prefix "get" also yields getClass, and an
        // empty prefix yields every method.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().startsWith(prefix)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /**
     * True when a superclass of type, not type itself, is named ancestorName.
     */
    public static boolean isClassChild(Class<?> type, String ancestorName) {
        // The search starts at the superclass, so passing the class's own name gives false;
        // interfaces are never checked.
        for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(ancestorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the field's type is the interface named iface or implements it.
     */
    public static boolean implementsInterface(Field field, String iface) {
        return implementsInterface(field.getType(), iface);
    }

    /**
     * Searches depth-first through the type, its interfaces, their superinterfaces and then the
     * superclass chain; an interface's superclass is null, which ends that branch.
     */
    private static boolean implementsInterface(Class<?> type, String iface) {
        if (type == null) {
            return false;
        }
        if (type.getName().equals(iface)) {
            return true;
        }
        for (Class<?> i : type.getInterfaces()) {
            if (implementsInterface(i, iface)) {
                return true;
            }
        }
        return implementsInterface(type.getSuperclass(), iface);
    }

    public static boolean fieldHasAnnotation(Field field, Class<? extends Annotation> annotation) {
        return field.isAnnotationPresent(annotation);
    }

    /**
     * Uses the same whole-hierarchy walk as getAllFields; the returned fields are not made
     * accessible.
     */
    public static List<Field> getFieldsWithAnnotation(Class<?> type, Class<? extends Annotation> annotation) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : getAllFields(type)) {
            if (field.isAnnotationPresent(annotation)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
