/*
 * Holds a theme's colours, text size, font and style settings as public fields, filled from a
 * named preset at construction and otherwise left for callers to set directly.
 */
package unnamed;

import com.smartphoneremote.ioioscript.IBase;

import java.util.Locale;

public final class ThemeStyle implements IBase
{
    /**
     * Colours start at -1 and textSize at -1.0, and they keep those values unless a preset or a
     * caller sets them.
     */
    public boolean visible = true;
    public long backgroundColor = -1L;
    public String fontFamily = null;
    public String fontFace = "";
    public long textColor = -1L;
    public long accentColor = -1L;
    public long borderColor = -1L;
    public long highlightColor = -1L;
    public long hoverColor = -1L;
    public long pressedColor = -1L;
    public long disabledColor = -1L;
    public float textSize = -1.0F;
    public String textSizeUnit = "sp";
    public long linkColor = -1L;
    public long dividerColor = -1L;
    public String type = null;
    public String baseTheme = null;
    public String parentTheme = null;
    public String themeName = null;
    public ShapeStyle buttonStyle = null;
    private String id;
    private String normalizedName;
    public ListStyle itemStyle = null;

    /**
     * The name is lowercased with Locale.ROOT, so "Light" and "LIGHT" pick the same preset
     * whatever the device locale is. "material" and any unknown name leave every field at its
     * default. The light preset also sets type, names "dark" as its base theme and builds a
     * ShapeStyle for buttons. The dark preset leaves type, the theme names and buttonStyle null. A
     * null name throws NullPointerException.
     */
    public ThemeStyle(String type)
    {
        this.normalizedName = type.toLowerCase(Locale.ROOT);
        if (this.normalizedName.equals("material"))
        {

        } else if (this.normalizedName.equals("dark"))
        {
            this.backgroundColor = 0x99000000L;
            this.highlightColor = 0xFFDDDDDDL;
            this.textColor = 0xFFFFFFFFL;
            this.borderColor = 0xFFDDDDDDL;
            this.linkColor = 0xFFBBBBBBL;
            this.textSize = 42.0F;
            this.dividerColor = 0xFF999999L;
        } else if (this.normalizedName.equals("light"))
        {
            this.backgroundColor = 0xFFFFFFFFL;
            this.type = "custom";
            this.buttonStyle = new ShapeStyle(0xFFFFFFFF, 0xFFCCCCCC, 2.0F, 0xFF999999, 1, 0.0F, 0xFF33B5E5);
            this.hoverColor = 0xFF606060L;
            this.baseTheme = "dark";
            this.themeName = "light";
            this.textColor = 0xFF282828L;
            this.accentColor = 0xFFEEEEEEL;
            this.borderColor = 0xFF606060L;
            this.textSize = 42.0F;
            this.linkColor = 0xFF888888L;
            this.dividerColor = 0xFF0099CCL;
            this.highlightColor = 0xFF777777L;
        }
    }

    public final void SetId(String id)
    {
        this.id = id;
    }
}
