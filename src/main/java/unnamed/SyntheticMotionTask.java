package unnamed;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

final class SyntheticMotionTask implements Runnable
{
    private PointerProperties[] pointerProperties;
    private PointerCoords[] pointerCoords;
    private View view;

    SyntheticMotionTask(PointerProperties[] pointerProperties, PointerCoords[] pointerCoords, View v)
    {
        this.pointerProperties = pointerProperties;
        this.pointerCoords = pointerCoords;
        this.view = v;
    }

    public final void run()
    {
        try
        {
            // A one-pointer scroll from the pointer source class; only the first entry of each
            // array is used. Scroll amounts come from the axes the caller set in the coords.
            // Failures are swallowed.
            MotionEvent mev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_SCROLL, 1, this.pointerProperties, this.pointerCoords, 0, 0, 1.0F, 1.0F, 0, 0, InputDevice.SOURCE_CLASS_POINTER, 0);
            this.view.onGenericMotionEvent(mev);
        } catch (Exception e)
        {
        }
    }
}
