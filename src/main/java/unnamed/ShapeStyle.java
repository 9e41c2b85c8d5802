/*
 * Holds one button look as public mutable fields, filled once by the constructor in parameter
 * order with no checks or defaults.
 */
package unnamed;

/**
 * A theme's button shape: a fill from one colour to the other, a rounded border, a shadow and the
 * colour shown while pressed.
 */
public final class ShapeStyle
{
    public int fillStartColor;
    public int fillEndColor;
    public float cornerRadius;
    public int borderColor;
    public int borderWidth;
    public float shadowRadius;
    public int highlightColor;

    public ShapeStyle(int fillStartColor, int fillEndColor, float cornerRadius, int borderColor, int borderWidth, float shadowRadius, int highlightColor)
    {
        this.fillStartColor = fillStartColor;
        this.fillEndColor = fillEndColor;
        this.cornerRadius = cornerRadius;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.shadowRadius = shadowRadius;
        this.highlightColor = highlightColor;
    }
}
