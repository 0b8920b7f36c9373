/*
 * Stand-in for the Android support library's ContextCompat (not served by the registries here):
 * the member this app calls, handed on to the framework's own API.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
