/*
 * Supplies a live wallpaper whose engines paint their surface black each time they become visible,
 * and keeps a static count of living engines. onCreate raises the count and onDestroy lowers it,
 * so isRunning reports whether any engine exists at the moment of the call.
 */
package com.smartphoneremote.ioioscript;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The app's built-in live wallpaper: one plain colour.
 */
public class DSWallpaperService extends WallpaperService
{
    /**
     * Shared by every engine of every service instance; only the engine lifecycle methods below
     * change it.
     */
    private static int engineCount = 0;

    /**
     * True while at least one engine exists, created and not yet destroyed.
     */
    public static boolean isRunning()
    {
        return engineCount > 0;
    }

    @Override
    public Engine onCreateEngine()
    {
        return new PlainEngine();
    }

    private final class PlainEngine extends Engine
    {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            engineCount++;
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            engineCount--;
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // Nothing is drawn on hide; lockCanvas gives null while the surface can't be drawn,
            // and then nothing is posted.
            if (visible)
            {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null)
                {
                    canvas.drawColor(Color.BLACK);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
