/*
 * Activity module for a screen with a side drawer. On content setup it reads intent extras to load
 * a menu fragment and, when a drawer id is given, links an ActionBarDrawerToggle to that
 * DrawerLayout. The toggle's open and close callbacks set a shared open flag and invalidate the
 * options menu. On menu creation the menu is cleared, and every visible registered fragment
 * receives the flag so it can set up the action bar itself. Fragments register through weak
 * references, and the toggle gets configuration changes, post-create and item selections whenever
 * one exists.
 */
package com.lorretor.android.drawerlayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorretor.android.activities.ActivityModule;
import com.lorretor.android.activities.WrappingUtils;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DrawerLayoutModule extends ActivityModule {
  public static final String INTENT_DRAWER_ID = "intent_drawer_id";

  public interface OnSlideListener {
  }

  View mMenu;
  View mContent;

  private String mMenuFragTag;
  private ActionBarDrawerToggle mToggle;
  int mDrawerId;

  /**
   * Weak references, so registering a fragment never keeps it alive; an entry whose fragment has
   * been collected stays in the list but is skipped.
   */
  private LinkedList<WeakReference<ActionBarListener>> mCurrentFragments = new LinkedList<WeakReference<ActionBarListener>>();
  /**
   * The settled drawer state, written only by the toggle callbacks and read when the menu is
   * rebuilt.
   */
  private boolean isOpen = false;

  public DrawerLayoutModule() {
    super();
    setMainLayout(R.layout.drawer_layout);
  }

  @Override
  public void onCreate(Context context, Bundle savedInstanceState) {
    super.onCreate(context, savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // No toggle is made when the intent carries no drawer id.
    if (mToggle != null) mToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void setupContent(Context context) {

    // Uses the module's own context cast to Activity, not the context parameter, so the module
    // must be attached to an Activity.
    final Activity activity = (Activity) getContext();
    mMenu = activity.findViewById(R.id.MenuView);
    if (mMenu != null) {
      Bundle args = null;
      String menuFragName = null;

      // Any failure reading the extras is printed and leaves the remaining values null, which
      // skips menu fragment creation below.
      if (activity.getIntent().hasExtra("menu_fragment_load")) {
        try {
          menuFragName = activity.getIntent().getStringExtra(
            "menu_fragment_load");
          args = activity.getIntent().getBundleExtra("menu_fragment_extras");
          mMenuFragTag = activity.getIntent()
            .getStringExtra("menu_fragment_tag");
        }
        catch (Throwable e) {
          e.printStackTrace();
        }
      }

      setUpDrawer(activity);

      // The default is applied after the extras are read, so a tag passed in the intent always
      // wins over "MenuFrag".
      if (StringUtils.stringNullOrEmpty(mMenuFragTag)) mMenuFragTag = "MenuFrag";

      // A menu fragment is created only when the menu view exists and a class name was passed.
      if (StringUtils.stringNotNullOrEmpty(menuFragName)) createMenuFrag(menuFragName, args);
    }

    try {
      // ContentPane is preferred over ContentView; if neither exists, mContent stays null.
      if (activity.findViewById(R.id.ContentPane) != null) {
        mContent = activity.findViewById(R.id.ContentPane);
      }
      else {
        mContent = activity.findViewById(R.id.ContentView);
      }
    }
    catch (Throwable throwable) {}

    // Base setup runs last, after the menu and content views have been looked up.
    super.setupContent(context);
  }

  // Drawer things
  public void setUpDrawer(Activity activity) {

    if (activity.getIntent().hasExtra(INTENT_DRAWER_ID)) {
      setDrawerID(activity.getIntent().getIntExtra(INTENT_DRAWER_ID, 0));
      DrawerLayout drawer = activity.findViewById(mDrawerId);
      // An id that matches no view in the activity is treated as a setup error rather than
      // ignored.
      if (drawer == null) {
        throw new IllegalStateException(
          "Drawer Id was passed, however we could not find the drawer layout");
      }

      // The activity must implement DrawerLayout.DrawerListener, otherwise this cast throws
      // ClassCastException.
      createToggle(activity, drawer, (DrawerLayout.DrawerListener) activity);
    }
  }

  public void setDrawerID(int drawerId) {
    this.mDrawerId = drawerId;
  }

  public void createToggle(final Activity activity, DrawerLayout drawerLayout,
    final DrawerLayout.DrawerListener listener) {
    mToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_toggle_open,
      R.string.drawer_toggle_close) {
      /** Called when a drawer has settled in a completely closed state. */
      @Override
      public void onDrawerClosed(View view) {
        if (listener != null) {
          listener.onDrawerClosed(view);
        }
        // The flag is set before the menu is invalidated, so a rebuild triggered by that call
        // reads the new state in dispatchActionBarForFragment.
        DrawerLayoutModule.this.isOpen = false;
        WrappingUtils.invalidateOptionsMenu(activity);
      }

      /** Called when a drawer has settled in a completely open state. */
      @Override
      public void onDrawerOpened(View view) {
        if (listener != null) {
          listener.onDrawerOpened(view);
        }
        DrawerLayoutModule.this.isOpen = true;
        WrappingUtils.invalidateOptionsMenu(activity);
      }

    };
    // The toggle becomes the drawer's listener; the activity's listener is reached only through
    // the toggle's forwarding above.
    drawerLayout.setDrawerListener(mToggle);

    mToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
  }

  public void registerFragment(ActionBarListener frag) {
    if (mCurrentFragments == null) mCurrentFragments = new LinkedList<WeakReference<ActionBarListener>>();
    mCurrentFragments.add(new WeakReference<>(frag));
  }

  public void unregisterFragment(ActionBarListener frag) {
    if (mCurrentFragments == null) return;
    // Removes only the first live entry equal to frag; cleared references are skipped and left in
    // place.
    for(int i = 0; i < mCurrentFragments.size(); i++) {
      ActionBarListener actionBarListener = mCurrentFragments.get(i).get();
      if(actionBarListener != null && frag.equals(actionBarListener)) {
        mCurrentFragments.remove(mCurrentFragments.get(i));
        break;
      }
    }
  }

  @Override
  public <MENU> void onCreateOptionsMenu(MENU menu) {
    super.onCreateOptionsMenu(menu);
    // The clear runs after super.onCreateOptionsMenu, so anything the base added is dropped and
    // the visible fragments supply the action bar instead.
    if (menu instanceof Menu) {
      //Override the menu for the fragment
      ((Menu) menu).clear();
    }

    dispatchActionBarForFragment();
  }

  private void dispatchActionBarForFragment() {
    // Only live entries that are visible support or framework fragments are called; a listener of
    // any other type is never notified.
    for (WeakReference<ActionBarListener> listenerWeakReference : mCurrentFragments) {
      boolean isVisible = false;
      ActionBarListener actionBarListener = listenerWeakReference.get();
      if(actionBarListener != null) {
        if (actionBarListener instanceof Fragment) {
          isVisible = ((Fragment) actionBarListener).isVisible();
        }
        else if (actionBarListener instanceof android.app.Fragment) {
          isVisible = ((android.app.Fragment) actionBarListener).isVisible();
        }

        if (isVisible) {
          actionBarListener.actionBarForFragment(isOpen);
        }
      }

    }
  }

  @Override
  public <MENUITEM> boolean onOptionsItemSelected(MENUITEM item) {
    // When the toggle handles the item, true is returned without calling super; the cast assumes
    // an Android MenuItem.
    if (mToggle != null && mToggle.onOptionsItemSelected((MenuItem) item)) return true;

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Matches the drawer indicator to the drawer state once the activity has finished its own
    // creation.
    if (mToggle != null) mToggle.syncState();
  }

  //Core Functionality
  public void createMenuFrag(String menuFragName, Bundle args) {
    createFrag(menuFragName, R.id.MenuView, mMenuFragTag, args);
  }

  public boolean hasMenuFragment() {
    // False when there is no context or no fragment exists under the current menu tag.
    if (getContext() == null) {
      return false;
    }
    else if (WrappingUtils.findFragmentByTag((Activity) getContext(), mMenuFragTag) != null) {
      return true;
    }
    return false;
  }

  @Override
  protected void createFrag(String fragName, int id, String tag, Bundle args) {
    Object obj = null;

    try {
      // The fragment is built by reflection from its full class name; if lookup or instantiation
      // fails, the error is printed and nothing is replaced.
      Class<?> fragClass = Class.forName(fragName);
      obj = ClassUtil.getPackageClassInstance(fragClass);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    if (obj != null) {
      if (args != null) {
        WrappingUtils.setFragmentArguments(obj, args);
      }
      replaceFragment(obj, false, id, tag);
    }
  }

  public void addOnSlideListener(Object listener) {

  }

  public void closeMenu() {

  }

  public ActionBarDrawerToggle getToggle() {
    return mToggle;
  }

  /**
   * Any failure, such as finding no drawer for mDrawerId, is silently ignored.
   */
  public void setLocked(boolean locked) {
    try {
      DrawerLayout drawer = ((Activity) getContext())
        .findViewById(mDrawerId);

      if (locked) {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
      else {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      }
    }
    catch (Throwable e) {}
  }

  public boolean isOpening() {
    return false;
  }

  /**
   * The flag passed to listeners is the settled open state kept in isOpen.
   */
  public interface ActionBarListener {

    //initiates the actionBar Dependant upon whether or not the Drawer is opening/closing
    void actionBarForFragment(boolean isOpening);
  }

  /**
   * Returns the live list itself, so changes made by callers change the registrations.
   */
  public LinkedList<WeakReference<ActionBarListener>> getCurrentFragments() {
    return mCurrentFragments;
  }
}
