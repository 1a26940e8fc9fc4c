/*
 * Fans each activity lifecycle callback out to a list of registered modules, so an activity can
 * hold one handler and forward its callbacks to it. Modules are called in registration order.
 * Registering the same module twice, judged by equals, keeps a single entry. The handler is itself
 * a module but overrides the callbacks without calling super, so its own getContext stays null.
 * onActivityResult and onOptionsItemSelected are not overridden, so they reach no module.
 */
package com.lorretor.android.module;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class FuzzModuleHandler extends FuzzModule 
{
    ArrayList<FuzzModule> mModules = new ArrayList<FuzzModule>();

    public static FuzzModuleHandler createInstance () 
    {
        return new FuzzModuleHandler ();
    }

    public FuzzModuleHandler () 
    {
        // Do nothing!
    }

    /**
     * Builds the module through its public no-argument constructor. Any failure, such as a missing
     * or private constructor, becomes a RuntimeException that does not carry the cause.
     */
    public <T extends FuzzModule> FuzzModuleHandler registerModule (Class<T> moduleClass) 
    {
        try 
        {
            return registerModule(moduleClass.newInstance()); 
        } 
        catch (Throwable e) 
        {
            throw new RuntimeException("Class could not be instantiate.");
        }
    }

    public FuzzModuleHandler registerModule (FuzzModule module) 
    {
        if (!mModules.contains(module)) {
            mModules.add(module);
        }

        return this;
    }

    /**
     * Removes only the first registered module that is an instance of the class or of a subclass.
     * The break ends the loop right after the list shrinks.
     */
    public <T extends FuzzModule> FuzzModuleHandler unRegisterModule (Class<T> moduleClass) 
    {
        for (int i=0; i<mModules.size(); i++) 
        {
            FuzzModule mod = mModules.get(i);
            if (moduleClass.isInstance(mod)) 
            {
                unRegisterModule(mod);
                break;
            }
        }
        return this;
    }

    public FuzzModuleHandler unRegisterModule (FuzzModule module) 
    {
        if (mModules.contains(module)) 
        {
            mModules.remove(module);
        }
        return this;
    }

    @Override
    public void onCreate (Context context, Bundle savedInstanceState) 
    {
        // For-each iteration means a module that registers or unregisters modules from inside any
        // of these callbacks makes the loop throw ConcurrentModificationException.
        for(FuzzModule m: mModules) 
        {
            m.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void onStart (Context context) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onStart(context);
        }
    }

    @Override
    public void onResume (Context context) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onResume(context);
        }
    }

    @Override
    public void onPause (Context context) 
    {
        // Teardown callbacks also run in registration order, not reversed, so a module cannot rely
        // on later modules being paused before it.
        for(FuzzModule m: mModules) 
        {
            m.onPause(context);
        }
    }

    @Override
    public void onStop (Context context) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onStop(context);
        }
    }

    @Override
    public void onDestroy (Context context) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onDestroy(context);
        }
    }

    @Override
    public void onTrimMemory (int level) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory () 
    {
        for(FuzzModule m: mModules) 
        {
            m.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public <T> void onCreateOptionsMenu(T menu) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        for(FuzzModule m: mModules) 
        {
            m.onConfigurationChanged(newConfig);
        }
    }

}
