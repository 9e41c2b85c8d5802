/*
 * Drives a GLSurfaceView for a script-hosted WebGL view. The UI thread queues touch events through
 * queueEvent, and each frame on the GL thread replays them into GlesJSLib, throttles to the view's
 * frame rate and then renders through GlesJSLib.onDrawFrame. The lock guards the small fixed event
 * queue that the two threads share. onSurfaceChanged passes the script file and size to the native
 * side and marks the surface initialized. A later onSurfaceCreated ends the process.
 */
package unnamed;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.smartphoneremote.ioioscript.WebGLViewIF;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.tmtg.glesjs.GlesJSLib;

public final class WebGLRenderer implements GLSurfaceView.Renderer
{
    private WebGLViewIF view;
    private Object lock;
    /**
     * Holds at most six touch events between frames; pendingCount says how many are filled, and
     * both are guarded by lock.
     */
    private MotionEvent[] pendingEvents;
    private int pendingCount;
    private long lastFrameTime;
    private int[] pointerIds;
    private double[] pointerX;
    private double[] pointerY;
    private int activePointers;

    public WebGLRenderer(WebGLViewIF view)
    {
        this.view = view;
        lock = new Object();
        pendingEvents = new MotionEvent[6];
        pendingCount = 0;
        lastFrameTime = System.currentTimeMillis();
        pointerIds = new int[8];
        pointerX = new double[8];
        pointerY = new double[8];
        activePointers = 0;
    }

    /**
     * The pointer index carried in the action gives x and y and is then replaced by that pointer's
     * id. All current pointers are sent after a call with -1, followed by the touch itself and
     * then a call with -3. A second finger going down gives ACTION_POINTER_DOWN with index 1, so
     * its coordinates are sent with isPressed true.
     */
    private static void handleTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // This is the pointer's index within the event, not its id.
        int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

        // The switch only logs, and it matches only exact DOWN, UP and MOVE values, not pointer
        // actions that carry index bits.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            if (DebugFlags.enabled)
            {
                Log.d(WebGLViewIF.getLogTag(), "ACTION_DOWN");
            }

            break;
            case MotionEvent.ACTION_UP:
            if (DebugFlags.enabled)
            {
                Log.d(WebGLViewIF.getLogTag(), "ACTION_UP");
            }

            break;
            case MotionEvent.ACTION_MOVE:
            if (DebugFlags.enabled)
            {
                Log.d(WebGLViewIF.getLogTag(), "ACTION_MOVE");
            }

            break;
        }

        double x = event.getX(index);
        double y = event.getY(index);

        int maskedAction = action & MotionEvent.ACTION_MASK;
        boolean isPressed = (maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_POINTER_DOWN);
        boolean isRelease = (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_POINTER_UP);
        try
        {
            // An index outside the event makes getPointerId throw, and the whole touch is dropped.
            index = event.getPointerId(index);
        }
        catch (IllegalArgumentException e)
        {
            System.err.println("Failed getting pointer. Ignoring.");
            e.printStackTrace();
            return;
        }
        int pointerCount = event.getPointerCount();

        GlesJSLib.onMultitouchCoordinates(-1, 0.0D, 0.0D);
        for (int i = 0; i < pointerCount; i++)
        {
            try
            {
                GlesJSLib.onMultitouchCoordinates(event.getPointerId(i), event.getX(i), event.getY(i));
            }
            catch (IllegalArgumentException e)
            {
                System.err.println("Failed getting pointer. Ignoring.");
                e.printStackTrace();
            }
        }

        if (DebugFlags.enabled)
        {
            Log.d(WebGLViewIF.getLogTag(), "press:" + isPressed + "  release:" + isRelease);
        }

        GlesJSLib.onTouchEvent(index, x, y, isPressed, isRelease);
        GlesJSLib.onMultitouchCoordinates(-3, 0.0D, 0.0D);
    }

    public final void queueEvent(MotionEvent event)
    {
        synchronized (this.lock)
        {
            // When the queue is full, further events are dropped until the next frame empties it.
            if (pendingCount < pendingEvents.length)
            {
                pendingEvents[pendingCount++] = event;
            }
        }
    }

    public final void onDrawFrame(GL10 gl)
    {
        // Until the view is ready nothing is drawn and queued events stay, so the queue can fill
        // and later touches are lost.
        if (view.ready)
        {
            DisplayHelper.update();

            // Touches are replayed under the lock, so queueEvent waits while they run.
            synchronized (lock)
            {
                for (int i = 0; i < pendingCount; i++)
                {
                    if (pendingEvents[i] != null)
                    {
                        handleTouchEvent(pendingEvents[i]);
                    }
                    pendingEvents[i] = null;
                }
                pendingCount = 0;
            }

            try
            {
                // 1000 / frameRate, truncated to int, gives the target frame time, so 30 gives 33
                // ms. If the last frame began 20 ms ago, the thread sleeps 13 ms. A rate of 0 or
                // less turns throttling off, and any exception from sleeping is ignored.
                if (view.frameRate > 0)
                {
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    int desired = (int) (1000 / view.frameRate);
                    if (elapsed < desired)
                    {
                        Thread.sleep(desired - elapsed);
                    }

                    lastFrameTime = System.currentTimeMillis();
                }
            }
            catch (Exception e)
            {

            }

            GlesJSLib.onDrawFrame();
        }
    }

    public final void onSurfaceChanged(GL10 unused, int width, int height)
    {
        // The view's context must be an Activity, or the cast throws.
        DisplayHelper.init((Activity) view.context);
        if (DebugFlags.enabled)
        {
            Log.d(WebGLViewIF.getLogTag(), "setting file " + view.file);
        }
        // The file reaches the script side as an assignment, so "main.js" becomes _file='main.js';
        // and is set before the size is passed.
        GlesJSLib.onSetFile("_file='" + view.file + "';");

        GlesJSLib.onSurfaceChanged(width, height);
        // This field is static, so it is shared by every renderer in the process.
        WebGLViewIF.surfaceInitialized = true;
    }

    public final void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        // The first creation does nothing. A second creation means the GL context was recreated
        // and the objects made in the old one are gone, so the process exits with status 0.
        if (WebGLViewIF.surfaceInitialized)
        {
            System.err.println("GL context lost. Cannot restore. Exiting.");
            System.exit(0);
            return;
        }
    }
}
