/*
 * Checks the box widths that the menu drawing relies on: the widest item plus a 40-pixel margin,
 * or a header that is wider than that, which is used with no margin.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * The widths of MenuStrings, in the game font.
 */
public class MenuStringsTest
{
    @Test
    public void widthsComeFromTheWidestItemOrTheHeader() throws Exception
    {
        Phone.startStill();
        Font font = AquaRush2d.game.font;
        MenuStrings.init( 2 );
        // The null item must be skipped, and "A wider item" decides the width.
        MenuStrings.menuItems[ 0 ] = new String[]{ "Go", "A wider item", null };
        MenuStrings.titleHeaders[ 0 ] = "Hi";
        assertEquals( font.stringWidth( "A wider item" ) + 40, MenuStrings.menuWidth( font ) );
        assertEquals( font.stringWidth( "A wider item" ) + 40, MenuStrings.titleWidth( font ) );

        MenuStrings.menuIndex = 1;
        // Menu 1 has no items, so its width is 0 and the header alone sets the title width.
        assertEquals( 0, MenuStrings.menuWidth( font ) );
        MenuStrings.titleHeaders[ 1 ] = "A header wider than its menu";
        assertEquals( font.stringWidth( "A header wider than its menu" ), MenuStrings.titleWidth( font ) );
    }
}
