package unnamed;

import com.smartphoneremote.ioioscript.IBase;

import java.util.Locale;

/**
 * Colors are held in a long so that values with the top bit set stay positive. -1 marks a color or
 * text size as unset.
 */
public final class ThemeStyle implements IBase
{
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
     * The name is lowercased with Locale.ROOT so "DARK" matches on every device locale. "material"
     * and unknown names keep all defaults. A null type throws.
     */
    public ThemeStyle(String type)
    {
        this.normalizedName = type.toLowerCase(Locale.ROOT);
        if (this.normalizedName.equals("material"))
        {

        } else if (this.normalizedName.equals("dark"))
        {
            this.backgroundColor = 2566914048L;
            this.highlightColor = 4292730333L;
            this.textColor = 4294967295L;
            this.borderColor = 4292730333L;
            this.linkColor = 4290493371L;
            this.textSize = 42.0F;
            this.dividerColor = 4288256409L;
        } else if (this.normalizedName.equals("light"))
        {
            this.backgroundColor = 4294967295L;
            this.type = "custom";
            this.buttonStyle = new ShapeStyle(-1, -3355444, 2.0F, -6710887, 1, 0.0F, -13388315);
            this.hoverColor = 4284506208L;
            this.baseTheme = "dark";
            this.themeName = "light";
            this.textColor = 4280821800L;
            this.accentColor = 4293848814L;
            this.borderColor = 4284506208L;
            this.textSize = 42.0F;
            this.linkColor = 4287137928L;
            this.dividerColor = 4278229452L;
            this.highlightColor = 4286019447L;
        }
    }

    public final void SetId(String id)
    {
        this.id = id;
    }
}
