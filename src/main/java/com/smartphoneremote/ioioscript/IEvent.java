package com.smartphoneremote.ioioscript;

/**
 * Implemented by the app's script host and handed in to the components, which call it to run
 * script code.
 */
public interface IEvent
{
    /**
     * Runs one script call, e.g. cb(atob(\"aGk=\")).
     */
    void OnEvent(String script);

    /**
     * Calls callback of the object with this id, with args as its argument list.
     */
    void OnEvent(String id, String callback, String args);
}
