import javax.microedition.midlet.MIDlet;

/**
 * The suite's variant: an extra title-menu item that its JAD or manifest may name.
 */
public class Variant
{
    /**
     * Return the label of the extra title-menu item, from the suite's attribute
     * Variant-Item-<language>, or null when the suite sets none. Choosing the item opens the URL
     * in the attribute Variant-URL.
     */
    public static String extraMenuItem( MIDlet midlet, String language )
    {
        return midlet.getAppProperty( "Variant-Item-" + language );
    }
}
