package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Checks ThemeStyle's lookup by name: names match without regard to case, light keeps dark as its
 * base theme, material and unknown names both get -1 values and null styles, and a null name
 * throws NullPointerException.
 */
public class ThemeStyleTest
{
    @Test
    public void themesByName()
    {
        ThemeStyle dark = new ThemeStyle("DARK");
        // Expected colours above the int range show that these fields hold long values.
        assertEquals(2566914048L, dark.backgroundColor);
        assertEquals(4294967295L, dark.textColor);
        ThemeStyle light = new ThemeStyle("light");
        assertEquals(4294967295L, light.backgroundColor);
        assertEquals(4280821800L, light.textColor);
        assertEquals(-13388315, light.buttonStyle.highlightColor);
        assertEquals("dark", light.baseTheme);
        for (String name : new String[] {"material", "unknown"})
        {
            ThemeStyle plain = new ThemeStyle(name);
            assertEquals(-1L, plain.backgroundColor);
            assertEquals(-1L, plain.textColor);
            assertEquals(-1.0F, plain.textSize, 0.0F);
            assertNull(plain.buttonStyle);
            assertNull(plain.type);
        }
        assertThrows(NullPointerException.class, () -> new ThemeStyle(null));
    }
}
