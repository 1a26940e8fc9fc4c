/*
 * Inflates a layout for a host object and wires the host to the new tree by reflection: @PIView
 * fields get their views, setup methods are called once, and click, checked-change and
 * item-selected methods become listeners. inflate runs these three steps in a fixed order, because
 * findView first looks for an already bound @PIView field when it resolves a method's view. A view
 * is found by an explicit annotation id, or else by the id resource named after the field or
 * method, with a snake_case fallback. getFields and getMethods scan the host's class and its
 * superclasses, and call fits listener arguments to each method's parameters by type.
 */
package com.lorretor.android.powerinflater.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.utils.PowerUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates a layout for a host and binds the host's @PIView fields and @PIMethod methods to its
 * views.
 */
public class PowerInflater {
    /**
     * Method-name prefixes for getMethods; a method counts only when an upper-case letter follows
     * the prefix, so "setupHeader" qualifies and "setupper" does not.
     */
    private static final String SETUP = "setup";
    private static final String ON_CLICK = "onClick";
    private static final String ON_CHECKED_CHANGED = "onCheckedChanged";
    private static final String ON_ITEM_SELECTED = "onItemSelected";

    /**
     * A ViewGroup host gets the layout inflated into itself; any other host gets the detached root
     * back. Either way the host is bound to the new tree.
     */
    public static View inflate(Object host, Context context, int layoutRes) {
        View root;
        if (host instanceof ViewGroup) {
            // attachToRoot is true, so the inflated views become children of the host, and the
            // host itself is the root that later lookups search.
            LayoutInflater.from(context).inflate(layoutRes, (ViewGroup) host, true);
            root = (View) host;
        } else {
            // With no parent the returned root is detached; the caller must add it to a view
            // hierarchy.
            root = LayoutInflater.from(context).inflate(layoutRes, null);
        }

        // Fields are bound first so that findView can reuse them in the next two steps, and setup
        // methods run before any listener is attached.
        bindViews(host, context, root);
        invokeSetupMethods(host, context, root);
        bindListeners(host, context, root);
        return root;
    }

    public static void nullOutViews(Object host) {
        for (Field field : getFields(host.getClass())) {
            try {
                field.set(host, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls each setupX method with its view; a method whose view is not found is skipped.
     */
    public static void invokeSetupMethods(Object host, Context context, View root) {
        for (Method method : getMethods(host.getClass(), SETUP)) {
            View view = findView(host, context, root, method, SETUP);
            if (view != null) {
                call(host, method, view);
            }
        }
    }

    public static void setNativeOnMenuItemClicks(Object host, Context context, Menu menu) {
        PowerMenu.setOnMenuItemClicks(host, context, menu);
    }

    private static void bindViews(Object host, Context context, View root) {
        for (Field field : getFields(host.getClass())) {
            // An id of 0 means "look up by field name"; getId gives View.NO_ID when no resource
            // matches, and findViewById then returns null.
            int id = field.getAnnotation(PIView.class).id();
            View view = root.findViewById(id != 0 ? id : getId(context, field.getName()));
            // When no view is found the field keeps whatever value it had before.
            if (view != null) {
                try {
                    field.set(host, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void bindListeners(final Object host, Context context, View root) {
        for (final Method method : getMethods(host.getClass(), ON_CLICK)) {
            View view = findView(host, context, root, method, ON_CLICK);
            if (view != null) {
                // The listener passes the clicked view on; call hands it only to a parameter whose
                // type accepts it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(host, method, v);
                    }
                });
            }
        }
        for (final Method method : getMethods(host.getClass(), ON_CHECKED_CHANGED)) {
            View view = findView(host, context, root, method, ON_CHECKED_CHANGED);
            if (view != null) {
                try {
                    // Not only CompoundButtons: any view with this setter (a switch row) gets it
                    view.getClass().getMethod("setOnCheckedChangeListener", CompoundButton.OnCheckedChangeListener.class)
                            .invoke(view, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    call(host, method, buttonView, isChecked);
                                }
                            });
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    // An exception thrown by the setter itself is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
        for (final Method method : getMethods(host.getClass(), ON_ITEM_SELECTED)) {
            View view = findView(host, context, root, method, ON_ITEM_SELECTED);
            // The instanceof check also skips a null view, which is what findView returns when
            // nothing is found.
            if (view instanceof AdapterView) {
                ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        call(host, method, parent, view, position, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Clearing the selection calls the same host method with a null item view,
                        // INVALID_POSITION (-1) and an id of -1, so the method must accept those
                        // values.
                        call(host, method, parent, null, AdapterView.INVALID_POSITION, -1L);
                    }
                });
            }
        }
    }

    /**
     * The view of method prefixX: the annotation id, else the bound @PIView field named x, else the
     * view whose id name is x.
     */
    private static View findView(Object host, Context context, View root, Method method, String prefix) {
        // A non-zero annotation id overrides any name-based lookup.
        int id = method.getAnnotation(PIMethod.class).id();
        if (id != 0) {
            return root.findViewById(id);
        }
        // The name comes from the part of the method name after prefix.
        String name = PowerUtils.getFieldFromMethod(host.getClass(), method.getName(), false, prefix);
        for (Field field : getFields(host.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    Object value = field.get(host);
                    // A field that holds null or a non-view falls through to the resource lookup
                    // below.
                    if (value instanceof View) {
                        return (View) value;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return root.findViewById(getId(context, name));
    }

    /**
     * The id named name, else the one named in snake_case ("takePhotoFrame", "take_photo_frame").
     */
    private static int getId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id == 0) {
            // Puts an underscore before each upper-case letter that follows a lower-case letter or
            // digit: "takePhotoFrame" becomes "take_Photo_Frame", then "take_photo_frame"; a name
            // like "URLField" only becomes "urlfield".
            String snake = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
            id = context.getResources().getIdentifier(snake, "id", context.getPackageName());
        }
        // getIdentifier returns 0 for an unknown name; that is mapped to View.NO_ID (-1).
        return id == 0 ? View.NO_ID : id;
    }

    /**
     * Calls the method with the arguments that fit its parameters by type, in order.
     */
    private static void call(Object host, Method method, Object... args) {
        // Arguments are matched greedily in order, and a skipped argument is never used again. For
        // onItemSelected's (parent, view, position, id) and a method (View v, long id): parent is
        // itself a View, so v gets parent; the two remaining arguments are skipped until id, a
        // Long, fills the long parameter.
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            // A primitive type is turned into its wrapper by reading the default element of a
            // one-element array: int.class gives Integer, since the 0 is boxed.
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            while (next < args.length && !type.isInstance(args[next])) {
                next++;
            }
            // A parameter with no remaining matching argument receives null.
            params[i] = next < args.length ? args[next++] : null;
        }
        try {
            method.invoke(host, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // An exception thrown inside the host method is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * The @PIView fields of the class and its superclasses, up to the android ones.
     */
    private static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // The scan ends at Object's superclass (null) or at the first class whose name starts with
        // "android", which includes androidx classes, so framework fields are never bound.
        for (Class<?> c = cls; c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PIView.class)) {
                    // Needed so that private fields can be read and set.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The @PIMethod methods named prefix + an upper-case letter; an override is taken once.
     */
    private static List<Method> getMethods(Class<?> cls, String prefix) {
        List<Method> methods = new ArrayList<Method>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = cls; c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String name = method.getName();
                // names.add rejects a name already taken; the subclass is scanned first, so its
                // override wins over the superclass method, and of same-named overloads only the
                // first one getDeclaredMethods returns is kept.
                if (method.isAnnotationPresent(PIMethod.class) && name.length() > prefix.length()
                        && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))
                        && names.add(name)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
