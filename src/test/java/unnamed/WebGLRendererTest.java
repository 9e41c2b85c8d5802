/*
 * Drives a WebGLViewIF through Robolectric and checks what its renderer hands to the engine by
 * reading the messages the logging GlesJSLib writes. Setup builds the view for "game.js", takes
 * its private renderer and reports a 320x480 surface. engineCalls drains the log, so each
 * assertion sees only the calls made since the last drain. The tests expect touches sent to the
 * view to be held until the next onDrawFrame and replayed just before it, and frames to depend on
 * the view's ready flag, a limit on queued events and frameRate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.smartphoneremote.ioioscript.WebGLViewIF;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebGLRendererTest
{
    private WebGLViewIF view;
    private WebGLRenderer renderer;

    @Before
    public void setUp()
    {
        view = new WebGLViewIF(Robolectric.buildActivity(Activity.class).setup().get(), "game.js");
        // The renderer is only reachable by reflection; its surface and frame methods are then
        // called directly with a null GL object.
        renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceChanged(null, 320, 480);
    }

    private static List<String> engineCalls()
    {
        List<String> calls = ShadowLog.getLogsForTag("GlesJSLib").stream().map(log -> log.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return calls;
    }

    private void touch(int action, float x, float y)
    {
        // One pointer, id 0, at (x, y); obtain takes the event from a pool, so it is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchesAreReplayedBeforeTheNextFrame()
    {
        // Setup already caused these two calls: the file is passed as a script assignment, and the
        // surface size is passed as given.
        assertEquals(Arrays.asList("onSetFile _file='game.js';", "onSurfaceChanged 320 480"), engineCalls());
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_UP, 11, 21);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[1].x = 30;
        // Shifting pointer index 1 by ACTION_POINTER_INDEX_SHIFT (8) onto ACTION_POINTER_DOWN (5)
        // gives action 261, so finger 1 goes down at x 30 while finger 0 stays at x 10.
        MotionEvent second = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(second);
        renderer.onDrawFrame(null);
        // Each held event is expected as a call with id -1, one coordinate call per pointer, an
        // onTouchEvent for the acting pointer with its pressed and released flags, then a call
        // with id -3, and all three events come before onDrawFrame.
        assertEquals(Arrays.asList(
                "onMultitouchCoordinates -1 0.0 0.0", "onMultitouchCoordinates 0 10.0 20.0", "onTouchEvent 0 10.0 20.0 true false", "onMultitouchCoordinates -3 0.0 0.0",
                "onMultitouchCoordinates -1 0.0 0.0", "onMultitouchCoordinates 0 11.0 21.0", "onTouchEvent 0 11.0 21.0 false true", "onMultitouchCoordinates -3 0.0 0.0",
                "onMultitouchCoordinates -1 0.0 0.0", "onMultitouchCoordinates 0 10.0 0.0", "onMultitouchCoordinates 1 30.0 0.0", "onTouchEvent 1 30.0 0.0 true false", "onMultitouchCoordinates -3 0.0 0.0",
                "onDrawFrame"), engineCalls());
    }

    @Test
    public void framesFollowReadinessQueueSizeAndRate()
    {
        // Drains the setup calls so the next assertion starts from an empty log.
        engineCalls();
        // While ready is false, a frame is expected to send nothing at all, neither the queued
        // move nor onDrawFrame.
        view.ready = false;
        touch(MotionEvent.ACTION_MOVE, 1, 1);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList(), engineCalls());

        view.ready = true;
        // Seven more moves are queued, yet the next frame is expected to replay only six
        // onTouchEvent calls, so the test relies on a cap on held events.
        for (int i = 0; i < 7; i++)
        {
            touch(MotionEvent.ACTION_MOVE, i, i);
        }
        renderer.onDrawFrame(null);
        assertEquals(6, engineCalls().stream().filter(call -> call.startsWith("onTouchEvent")).count());

        // At frameRate 10 a frame takes 1000 / 10 = 100 ms, and two frames in a row are expected
        // to take at least 95 ms.
        view.frameRate = 10;
        long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertTrue(System.currentTimeMillis() - start >= 95);
    }
}
