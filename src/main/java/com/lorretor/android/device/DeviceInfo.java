package com.lorretor.android.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.core.R;
import com.lorretor.android.util.FZLog;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceInfo {


    enum DeviceSize {
        HANDSET,
        SMALL_TABLET,
        TABLET;


        //It isn't possible to know the physical screen size, only the large/small nature
        //of it, so a large 7 inch tablet will be physically the same as a 7 inch normal one.

        public static DeviceSize getFromString(String size) {
            return DeviceSize.valueOf(size.toUpperCase());
        }

        public boolean isTablet() {
            return (this == TABLET || this == SMALL_TABLET);
        }

        public boolean isHandset() {
            return (this == HANDSET);
        }

        public boolean isXLargeTablet() {
            return (this == TABLET);
        }

        public boolean isLargeTablet() {
            return (this == SMALL_TABLET);
        }
    }

    /**
     * Stays null until setDeviceSize() or checkDeviceSize() assigns it. While it is null, the
     * screenLayout bits of the configuration decide the result.
     */
    private static DeviceSize sDeviceSize;


    /**
     * This method should be called probably in Application#onCreate
     * However if you have your own Application, and it's constructor can't
     * access resources, order of operations, then you might need to call it somewhere else
     * of in lazy way
     *
     * @param size ( expected values are 'handset', 'small_tablet', or 'tablet')
     */
    public static void setDeviceSize(String size) {
        // An unknown name throws here and leaves the previous value unchanged.
        sDeviceSize = DeviceSize.getFromString(size);
    }


    //Call this at the start of any DeviceInfo check to be sure it has been setup
    //If setDeviceSize(...) is never called, the size is read from R.string.core_device_size;
    //any failure while reading it is ignored
    static void checkDeviceSize(Context context) {
        try {
            // A value set by setDeviceSize() is never overwritten by the resource.
            if (sDeviceSize == null) {
                sDeviceSize = DeviceSize.getFromString(context.getString(R.string.core_device_size));
            }
        } catch (Throwable t) {
        }
    }


    /**
     * The parameter is in dp and the result is in pixels. The cast truncates, so at density 1.5, 3
     * dp gives 4.5 and becomes 4.
     */
    public static int dp(int dp) {
        return dip(dp, GlobalContext.getContext());
    }

    /*
     * @param dp : input dp
     * @return the appropriate int in pixels represented by the dp passed in
     */
    public static int dip(int dp, Context context) {
        checkDeviceSize(context);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /*
     * Returns true if the device is a tablet or has a large or xlarge screen, false otherwise
     */
    public static boolean isTablet() {
        return isTablet(GlobalContext.getContext());
    }

    /*
     * @param context: context of the call
     * Returns true if the device is a tablet or has a large or xlarge screen, false otherwise
     */
    public static boolean isTablet(Context context) {
        checkDeviceSize(context);
        // Once a size is known, it decides the answer even when the screenLayout bits disagree.
        if (sDeviceSize != null && sDeviceSize.isTablet()) return true;
        if (sDeviceSize != null) return false;
        // Only LARGE and XLARGE count as tablets. NORMAL and SMALL screens return false.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                || ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /*
    * Returns true when the device is a small tablet, or has a large screen
    */
    public static boolean isLargeTablet() {
        return isLargeTablet(GlobalContext.getContext());
    }

    /*
     * @param context: context of the call
     * Returns true when the device is a small tablet, or has a large screen
     */
    public static boolean isLargeTablet(Context context) {
        checkDeviceSize(context);
        // Only SMALL_TABLET matches here. TABLET returns false, so the large and xlarge checks
        // never agree.
        if (sDeviceSize != null && sDeviceSize.isLargeTablet()) return true;
        if (sDeviceSize != null) return false;
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /*
     * Returns true when the device is a full size tablet, or has an xlarge screen
     */
    public static boolean isXLargeTablet() {
        return isXLargeTablet(GlobalContext.getContext());
    }

    /*
    * @param context: context of the call
    * Returns true when the device is a full size tablet, or has an xlarge screen
     */
    public static boolean isXLargeTablet(Context context) {
        checkDeviceSize(context);
        if (sDeviceSize != null && sDeviceSize.isXLargeTablet()) return true;
        if (sDeviceSize != null) return false;
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public static boolean isMDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isHDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isXHDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
    }

    public static boolean isXXHDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH;
    }


    public static void logHeap(Context context) {
        double maxMemory = (Runtime.getRuntime().maxMemory());
        // 1048576 is 1024 * 1024, the number of bytes in one MB.
        Double maxMemMB = maxMemory / 1048576D;


        double nativeHeapSize = Debug.getNativeHeapAllocatedSize();
        Double allocNative = nativeHeapSize / 1048576D;

        double nativeHeapTotal = Debug.getNativeHeapSize();
        Double availNative = nativeHeapTotal / 1048576D;

        double nativeHeapFree = Debug.getNativeHeapFreeSize();
        Double freeNative = nativeHeapFree / 1048576D;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        FZLog.v("tag", "debug. =================================");
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        FZLog.v("tag", "memoryclass " + actManager.getMemoryClass());
        FZLog.v("tag", "runtime maxMemory " + df.format(maxMemMB) + "MB");
        FZLog.v("tag", "debug.heap native: allocated " + df.format(allocNative) + "MB of " + df.format(availNative) + "MB (" + df.format(freeNative) + "MB free)");
        // These divide longs before the conversion to Double, so the MB values are whole numbers.
        // The two decimals always print as .00.
        FZLog.v("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576L)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576L)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576L)) + "MB free)");
    }

    public static void logDisk(Context context) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        StatFs fs = new StatFs("/data");
        // Cast to long before multiplying so that block count times block size cannot overflow
        // int.
        long availableSpace = (long) fs.getAvailableBlocks() * fs.getBlockSize();
        long megAvailable = availableSpace / 1048576L;
        FZLog.v("availableBytes", "availableBytes " + df.format(new Double(megAvailable)));


        // Storage that is mounted read-only does not equal MEDIA_MOUNTED, so it is not logged.
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            File path = Environment.getExternalStorageDirectory();
            fs = new StatFs(path.getAbsolutePath());
            long availableSpace2 = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            long megAvailable2 = availableSpace2 / 1048576L;
            FZLog.v("availableBytes", "availableBytes " + df.format(new Double(megAvailable2)));
        }
    }


    public static float getSmallestWidthDP(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // Uses the shorter side, so the result does not change with rotation.
        if (height < width) {
            width = height;
        }
        return px(width, context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px(px, context);
    }

    public static float px(float px, Context context) {
        // Dividing by 160 gives the density scale. For example, 1080 px at 480 dpi is 1080 / 3 =
        // 360 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    public static boolean isAboveOrEqualToApiLevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(GlobalContext.getContext());
    }

    /*
     * @return int that represents the status bar height in pixels
     */
    public static int getStatusBarHeight(Context context) {
        checkDeviceSize(context);
        int result = 0;
        // Returns 0 when the platform has no status_bar_height dimen.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * @return return full height.  call dp: or dip, and also getStatusBarHeight, if you NEED info with out
     * status bar
     */
    public static int getScreenHeight() {
        return getScreenHeight(GlobalContext.getContext());
    }

    /*
     * @return int that represents the application height in pixels
     */
    public static int getScreenHeight(Context context) {
        checkDeviceSize(context);
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * How many sections by element comparison
     * you don't have to worry about background, unless you want to
     *
     * @param i how many times
     * @return get height / i
     */
    public static int getScreenHeight(int i) {
        // Integer division truncates. i == 0 throws ArithmeticException.
        return getScreenHeight() / i;
    }


    /**
     * How many sections by element comparison
     * you don't have to worry about background, unless you want to
     *
     * @param i how many times
     * @return get width / i
     */
    public static int getScreenWidth(int i) {
        // Integer division truncates. i == 0 throws ArithmeticException.
        return getScreenWidth() / i;
    }


    /**
     * @return return full width.  if you need different dimensions, please specialize or use width percent, or see getScreenHeight(int i)
     */
    public static int getScreenWidth() {
        return getScreenWidth(GlobalContext.getContext());
    }

    public static int getScreenWidth(Context context) {
        checkDeviceSize(context);
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLessThanXHDPI(Context context) {
        // Densities between the named buckets, such as ldpi, return false.
        return isMDPI(context) || isHDPI(context);
    }


    public static int screenWidthPercent(Context context, float percent) {
        // Percent is a fraction: 0.5f gives half the width, truncated.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * percent);
    }
}
