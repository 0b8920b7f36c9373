/*
 * Stand-in for the Android percent support library's PercentRelativeLayout (not served by the
 * registries here): a plain RelativeLayout, the only use this app makes of it.
 */
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
