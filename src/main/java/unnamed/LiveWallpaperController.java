/*
 * Holds a context, an event sink and a lowercased wallpaper type for the script bridge. Two static
 * helpers open the system live-wallpaper chooser on a given service and ask whether the bundled
 * wallpaper service is running. A null type makes the constructor throw NullPointerException.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.smartphoneremote.ioioscript.DSWallpaperService;
import com.smartphoneremote.ioioscript.IBase;
import com.smartphoneremote.ioioscript.IEvent;

public final class LiveWallpaperController implements IBase
{
    private Context context;
    private IEvent eventSink;
    private String wallpaperName;
    private String id;

    public LiveWallpaperController(Context iContext, IEvent eventSink, String type)
    {
        this.context = iContext;
        this.eventSink = eventSink;
        this.wallpaperName = type.toLowerCase();
    }

    /**
     * The word "this" in either argument stands for the app's own package or for the bundled
     * wallpaper service class, so ("this", "this") targets the built-in service. The chooser only
     * previews the component; the user still has to confirm it.
     */
    public static void setLiveWallpaper(Context iContext, String srvPkg, String srvCls)
    {
        if (srvPkg.equals("this"))
        {
            srvPkg = iContext.getPackageName();
        }

        if (srvCls.equals("this"))
        {
            srvCls = "com.smartphoneremote.ioioscript.DSWallpaperService";
        }

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(srvPkg, srvCls));
        iContext.startActivity(intent);
    }

    public static boolean isWallpaperServiceRunning()
    {
        return DSWallpaperService.isRunning();
    }

    public final void SetId(String id)
    {
        this.id = id;
    }
}
