/*
 * Keeps a context and turns dp into pixels with the display density of that context.
 */
package unnamed;

import android.content.Context;

public final class SPPaymentViewFactory {
    public Context context;

    public SPPaymentViewFactory(Context c) {
        context = c;
    }

    public final int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(dp * scale + 0.5);
    }
}
