/*
 * One link interface for the script side: open by host and port, send with optional flush, read
 * either what one read brings or an exact count, then close.
 */
package com.smartphoneremote.ioioscript;

/**
 * A network link that scripts open, send on and receive from. Timeouts are in seconds.
 */
public interface INetComms
{
    void Close();

    float GetTimeout();

    boolean IsConnected();

    boolean IsEnabled();

    boolean IsFound(String name);

    boolean Open(String host, int port);

    int Receive(byte[] buffer);

    void Receive(byte[] buffer, int bytesToRead);

    void RequestEnable();

    void Send(byte[] data, boolean flush);

    void SetTimeout(float seconds);
}
