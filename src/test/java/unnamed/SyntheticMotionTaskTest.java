package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that a posted SyntheticMotionTask carrying a mouse pointer with a vertical scroll value
 * makes a ScrollView scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class SyntheticMotionTaskTest
{
    @Test
    public void scrollsTheViewByTheScrollAxis()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scrollView = new ScrollView(activity);
        View content = new View(activity);
        // Content far taller than the screen gives the view room to scroll.
        content.setMinimumHeight(10000);
        scrollView.addView(content);
        activity.setContentView(scrollView);
        // Runs layout first, so the scroll range exists when the task runs.
        shadowOf(Looper.getMainLooper()).idle();

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // A negative vertical scroll is a scroll downwards, so scrollY should grow from 0.
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1.0F);
        scrollView.post(new SyntheticMotionTask(new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, scrollView));
        // The second task, with null arrays, is queued behind the first, and both run in the idle
        // below.
        scrollView.post(new SyntheticMotionTask(null, null, scrollView));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scrollView.getScrollY() > 0);
    }
}
