/*
 * SerialIoRunner calls onData with a fresh array for each read and onError at most once, after
 * which it stops reading.
 */
package unnamed;

/**
 * Gets what a SerialIoRunner reads, on the runner's thread.
 */
interface SerialIoListener
{
    void onData(byte[] data);

    void onError(Exception e);
}
