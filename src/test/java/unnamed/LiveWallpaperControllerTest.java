package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.smartphoneremote.ioioscript.DSWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks LiveWallpaperController against the built-in wallpaper service: asking for it starts the
 * system's live-wallpaper preview for that component, and the running check follows engine
 * creation and destruction.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperControllerTest
{
    @Test
    public void opensThePreviewOfTheBuiltInWallpaper()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With "this" for both arguments the preview intent names DSWallpaperService in its own
        // package.
        LiveWallpaperController.setLiveWallpaper(activity, "this", "this");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        assertEquals(new ComponentName("com.smartphoneremote.ioioscript", "com.smartphoneremote.ioioscript.DSWallpaperService"),
                preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void serviceRunsWhileItsEngineExists()
    {
        assertFalse(LiveWallpaperController.isWallpaperServiceRunning());
        // setupService gives a created service but runs no engine lifecycle, so the test calls
        // onCreate and onDestroy itself; destroying the engine also puts the static count back to
        // zero.
        WallpaperService.Engine engine = Robolectric.setupService(DSWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        assertTrue(LiveWallpaperController.isWallpaperServiceRunning());
        engine.onDestroy();
        assertFalse(LiveWallpaperController.isWallpaperServiceRunning());
    }
}
