/*
 * Sets up a GL surface view for OpenGL ES 2, hands its drawing to a WebGLRenderer built from this
 * view, and passes each touch to that renderer as a copied event.
 */
package com.smartphoneremote.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import unnamed.WebGLRenderer;

/**
 * The script's WebGL canvas: a GLES 2 surface drawn by WebGLRenderer, which also gets its touches.
 */
public class WebGLViewIF extends GLSurfaceView
{
    private static String logTag = "Nxt";
    public static boolean surfaceInitialized = false;
    public boolean ready = false;
    /**
     * Frames per second at most; 0 draws as fast as the GL thread asks.
     */
    public float frameRate = 0;
    public Context context;
    public String file;
    private WebGLRenderer renderer;

    public WebGLViewIF(Activity context, String file)
    {
        super(context);
        this.context = context;
        this.file = file;
        // The client version must be set before setRenderer, which starts the GL thread; the other
        // order throws IllegalStateException.
        setEGLContextClientVersion(2);
        this.renderer = new WebGLRenderer(this);
        setRenderer(this.renderer);
        this.ready = true;
    }

    public static String getLogTag()
    {
        return logTag;
    }

    /**
     * The system recycles the event once this returns, so the renderer gets a copy.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.renderer.queueEvent(MotionEvent.obtain(event));
        // Returning true claims the whole gesture, so its move and up events arrive here too.
        return true;
    }
}
