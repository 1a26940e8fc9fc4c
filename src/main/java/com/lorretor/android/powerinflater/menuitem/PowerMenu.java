/*
 * Inflates a menu resource and wires its items to an object by reflection. Fields listed by
 * MenuItemMap receive the matching MenuItem, and handler methods are attached through one shared
 * click listener that dispatches by item id. Item ids come from annotations or, failing that, from
 * id resources looked up by name in the app's package.
 */
package com.lorretor.android.powerinflater.menuitem;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorretor.android.powerinflater.utils.PowerUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class PowerMenu {

    public static void inflate(final Object topView, final Context context, Menu menu, MenuInflater inflater,  int resourceId){

        // Inflation has to come first, since both binding steps find items with menu.findItem.
        inflater.inflate(resourceId, menu);

        loadMenuItems(topView, context, menu);
        setOnMenuItemClicks(topView, context, menu);
    }

    public static void loadMenuItems(Object topView, Context context, Menu menu){
        List<Field> menuItemFields = MenuItemMap.getMenuItems(topView.getClass());
        for (Field field : menuItemFields){

            PIMenuItem annotation = field.getAnnotation(PIMenuItem.class);
            int itemId = -1;
            try {
                if (annotation != null){
                    itemId = annotation.id();
                } else {
                    // getIdentifier returns 0 when no id resource has the field's name; -1 stays
                    // only if the lookup throws.
                    itemId = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                }
            } catch (Exception e){
            }

            if (itemId != -1){
                MenuItem menuItem = menu.findItem(itemId);

                // Fields whose item is not in this menu are left unchanged.
                if (menuItem != null){
                    try {
                        field.setAccessible(true);
                        field.set(topView, menuItem);
                    } catch (IllegalAccessException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
    }

    public static void setOnMenuItemClicks(Object topView, Context context, Menu menu){

        setNativeOnMenuItemClicks(topView, context, MenuItemMap.getMenuItemList(topView.getClass()), menu);

    }

    private static void setNativeOnMenuItemClicks(final Object topView, Context context, List<Method> methods, Menu menu){
        // Filled by the loop below and read by the listener at click time, so a later method with
        // the same item id replaces the earlier one.
        final HashMap<Integer, Method> methodMap = new HashMap<Integer, Method>();
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                Method method = methodMap.get(item.getItemId());
                try {
                    method.setAccessible(true);
                    // Handlers are first called with the clicked item; true is returned only when
                    // this call succeeds.
                    method.invoke(topView, item);
                    return true;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e){
                    // Fall back to a handler method without parameters
                    e.printStackTrace();
                    try {
                        // A handler taking no parameters is retried without arguments; even when
                        // that succeeds the listener returns false.
                        method.invoke(topView);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (InvocationTargetException e1) {
                    	throw new RuntimeException(e1);
					}
                }

				return false;
			}
		};
		
        for (Method method : methods){
            int itemId = -1;
            try {
                PIMenuMethod annotation = method.getAnnotation(PIMenuMethod.class);
                // Methods marked overridden get no listener.
                if (annotation != null && annotation.overridden()){
                    continue;
                }
                if (annotation == null || annotation.menuId() == 0){
                    // Without an explicit menuId, PowerUtils.getFieldFromMethod derives a name
                    // from the method name and that name is looked up as an id resource; if it
                    // yields save, the id is that of the resource id save in the app package.
                    String name = PowerUtils.getFieldFromMethod(topView.getClass(), method.getName(), false, "onMenuItemClick");
                    itemId = context.getResources().getIdentifier(name, "id", context.getPackageName());
                }else{
                    itemId = annotation.menuId();
                }
            } catch (Exception e){
            }
            MenuItem menuItem = menu.findItem(itemId);
            // The listener is set only on items found here, so every click it receives has a
            // method in methodMap.
            if (menuItem != null){
                methodMap.put(itemId, method);
                menuItem.setOnMenuItemClickListener(listener);
            }

        }
    }
}
