/*
 * Stand-in for the native JavaScript and GLES engine, a renderer that is not rebuilt here: it only
 * logs what it is given, under the tag "GlesJSLib". See README.md.
 */
package net.tmtg.glesjs;

import android.util.Log;

public class GlesJSLib
{
    private static final String TAG = "GlesJSLib";

    public static void onSetFile(String script)
    {
        Log.i(TAG, "onSetFile " + script);
    }

    public static void onSurfaceChanged(int width, int height)
    {
        Log.i(TAG, "onSurfaceChanged " + width + " " + height);
    }

    public static void onDrawFrame()
    {
        Log.i(TAG, "onDrawFrame");
    }

    /**
     * Instead of reaching the engine, this only logs; a touch at 10, 20 reads "onTouchEvent 0 10.0
     * 20.0 true false".
     */
    public static void onTouchEvent(int pointerId, double x, double y, boolean pressed, boolean released)
    {
        Log.i(TAG, "onTouchEvent " + pointerId + " " + x + " " + y + " " + pressed + " " + released);
    }

    public static void onMultitouchCoordinates(int pointerId, double x, double y)
    {
        Log.i(TAG, "onMultitouchCoordinates " + pointerId + " " + x + " " + y);
    }
}
