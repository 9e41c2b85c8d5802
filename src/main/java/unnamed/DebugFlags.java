/*
 * Holds one static switch, off by default, that gates SerialIoRunner's debug log.
 */
package unnamed;

/**
 * Turns the components' debug logging on.
 */
final class DebugFlags
{
    static boolean enabled = false;
}
