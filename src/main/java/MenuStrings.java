import javax.microedition.lcdui.Font;

/**
 * Stores all strings for the menu.
 */
public class MenuStrings
{
    public static String[] titleHeaders;
    public static String[][] menuItems;
    
    /**
     * Selects the set used by menuWidth and titleWidth. It must stay below the ItemSets passed to
     * init.
     */
    public static byte    menuIndex = 0;
    public static byte[]  menuLayoutBytes;

    /** At initialization, builders specify #ItemSets to use and
     * use titleHeaders.[] and menuItems.[] to set all the strings */
    public static void init( int ItemSets )
    {
        // init must run before Localizer fills sets 0 to 3, so ItemSets must be at least 4 there.
        titleHeaders = new String[ ItemSets ];
        menuItems = new String[ ItemSets ][];
    }
    
    /** Return width of current menu plus 40, or 0 when it has no items */
    public static int menuWidth( Font F )
    {
        int maxWidth = 0;
        int itemWidth = 0;
        
        String[] items;
        // A null set gives 0. Null items are skipped.
        if ( ( items = menuItems[ menuIndex ] ) != null )
        {
            for ( int i = items.length -1; i >= 0; i-- )
            if ( items[ i ] != null )
            {
                itemWidth = F.stringWidth( items[ i ] );
                if ( itemWidth > maxWidth )
                    maxWidth = itemWidth;
            }
            // An empty but non-null set still returns 40. With a widest item of 60, the result is
            // 100.
            maxWidth += 40;
        }

        return maxWidth;
    }
    
    /** Return width of current title */
    public static int titleWidth( Font F )
    {
        // The result is the larger of the header width and the menu width including its 40 margin.
        int maxWidth = menuWidth( F );
        
        if ( titleHeaders[ menuIndex ] != null )
        {
            int headerWidth = F.stringWidth( titleHeaders[ menuIndex ] );
            if ( headerWidth > maxWidth )
                maxWidth = headerWidth;
        }

        return maxWidth;
    }
}
