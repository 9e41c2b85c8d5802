package unnamed;

/**
 * Style of a theme's list items; no theme sets one yet.
 */
public final class ListStyle
{
}
