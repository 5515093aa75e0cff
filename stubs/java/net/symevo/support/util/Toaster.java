// Stand-in for the maker's widget library (not available): toasts and list edge-effect styling.
package net.symevo.support.util;

import android.content.Context;
import android.os.Build;
import android.widget.EdgeEffect;
import android.widget.Toast;

public class Toaster {

    /**
     * Overscroll glow colour given to the list edges.
     */
    static final int EDGE_COLOR = 0xff2b6695;

    /**
     * A plain Toast; the caller shows it.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Tints an overscroll edge; EdgeEffect takes a colour from API 21 on, earlier ones keep theirs.
     */
    public static void styleEdgeEffect(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edgeEffect.setColor(EDGE_COLOR);
        }
    }
}
