// Stand-in for the old support library's GravityCompat (com.android.support, not served), for
// swipelayout 1.2.0: the one call it makes, handed to androidx.
package android.support.v4.view;

public class GravityCompat {

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return androidx.core.view.GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
    }
}
