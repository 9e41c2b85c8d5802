/*
 * Caches the pixel width, pixel height and density of one activity's display in static fields.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display metrics of the activity that shows the WebGL canvas, read again on each update.
 */
final class DisplayHelper
{
    static int width;
    static int height;
    static float density;
    private static Activity activity;

    static void init(Activity activity)
    {
        DisplayHelper.activity = activity;
        update();
    }

    /**
     * Needs init first: until then the activity is null and this throws NullPointerException.
     */
    static void update()
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }
}
