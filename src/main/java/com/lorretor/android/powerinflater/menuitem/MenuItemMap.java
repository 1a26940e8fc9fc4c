/*
 * Caches per class the reflective lookups PowerMenu needs: the fields ReflectionUtils.getAllFields
 * finds for the MenuItem class name, and the methods ReflectionUtils.getAllMethods finds for
 * onMenuItemClick. Both maps are static and created lazily on first use, so each scan runs once
 * per class and its result is shared by all instances.
 */
package com.lorretor.android.powerinflater.menuitem;

import android.view.MenuItem;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuItemMap {
    private static HashMap<Class,List<Field>> sClassMenuItemFieldMap = null;
    private static HashMap<Class,  List<Method>> sClassOnMenuItemClickMap = null;

    private static HashMap<Class,List<Field>> getMap() {
        if (sClassMenuItemFieldMap == null){
            sClassMenuItemFieldMap = new HashMap<Class, List<Field>>();
        }
        return sClassMenuItemFieldMap;
    }
    /**
     * Replaces any cached list for the class, so a caller can supply its own fields instead of the
     * reflective scan.
     */
    public static void putAssociation(Class clazz, ArrayList<Field> fieldList){
        getMap().put(clazz, fieldList);
    }
    public static List<Field> getMenuItems(Class clazz){
        // A class mapped to null is rescanned as if it were absent.
        if (!getMap().containsKey(clazz) || getMap().get(clazz) == null){
            List<Field> fields = new ArrayList<Field>();
            fields = ReflectionUtils.getAllFields(MenuItem.class.getName(), fields, clazz);
            getMap().put(clazz,fields);
        }
        return getMap().get(clazz);
    }
    static HashMap<Class,  List<Method>> getSharedOnMenuItemClickInstance(){
        if (sClassOnMenuItemClickMap == null){
            sClassOnMenuItemClickMap = new HashMap<Class, List<Method>>();
        }

        return sClassOnMenuItemClickMap;
    }
    static List<Method> getMenuItemList(Class clazz){
        List<Method> methods = getSharedOnMenuItemClickInstance().get(clazz);
        // Only a null lookup triggers the scan; the resulting list, even if empty, is cached and
        // reused.
        if (methods == null){
            methods = ReflectionUtils.getAllMethods(new ArrayList<Method>(), clazz, "onMenuItemClick");
            getSharedOnMenuItemClickInstance().put(clazz, methods);
        }
        return methods;
    }
}
