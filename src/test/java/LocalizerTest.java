/*
 * Tests Localizer on a private text file: a probe class reloaded by its own class loader has its
 * lookups of local.txt sent to localizer/local.txt. The tests check which entry is chosen for a
 * language and a country, which entries are dropped, and how a locale string is split.
 */
import static org.junit.Assert.*;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of Localizer, on a /local.txt that only this test sees.
 */
public class LocalizerTest
{
    /** A Localizer whose class, and so its /local.txt, comes from the loader below */
    public static class Probe extends Localizer
    {
        public Probe( String locale )
        {
            super( locale );
        }
    }

    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.startStill();
    }

    /** Construct a Probe for the locale, with /local.txt read from localizer/local.txt */
    static Localizer probe( String locale ) throws Exception
    {
        final ClassLoader parent = LocalizerTest.class.getClassLoader();
        // Only Probe is defined here, from the bytes of its class file; every other class,
        // Localizer included, is delegated to the parent, so the cast below works and the probe
        // shares Localizer's statics.
        ClassLoader loader = new ClassLoader( parent )
        {
            protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
            {
                if ( !name.equals( "LocalizerTest$Probe" ) )
                    return super.loadClass( name, resolve );
                try
                {
                    byte[] code = Files.readAllBytes( Paths.get( parent.getResource( "LocalizerTest$Probe.class" ).toURI() ) );
                    return defineClass( name, code, 0, code.length );
                } catch ( Exception e ) {
                    throw new ClassNotFoundException( name, e );
                }
            }

            public URL getResource( String name )
            {
                return super.getResource( name.equals( "local.txt" ) ? "localizer/local.txt" : name );
            }
        };
        return ( Localizer ) loader.loadClass( "LocalizerTest$Probe" ).getConstructor( String.class ).newInstance( locale );
    }

    @Test
    public void entriesAreParsedAndLookedUpForTheLocale() throws Exception
    {
        Localizer localizer = probe( "de-AT" );
        assertEquals( "de", localizer.getLanguage() );
        assertEquals( "AT", localizer.country );
        localizer.loadLocale();

        assertEquals( "a b", localizer.lookup( "Plain" ) );
        // For de-AT the country entry of Both wins over the language and base entries; for fr,
        // which has none of its own, Both falls back to the base text.
        assertEquals( "österreichisch", localizer.lookup( "Both" ) );
        assertEquals( "deutsch", localizer.lookup( "Lang" ) );
        assertEquals( "5 €", localizer.lookup( "Euro" ) );
        // A multi-line entry keeps its line breaks in the looked-up text.
        assertEquals( "one \ntwo\nthree", localizer.lookup( "Long" ) );
        // The comments and the French entries are dropped
        assertEquals( 8, localizer.table.size() );
        assertNull( localizer.table.get( "Lang_fr" ) );

        localizer = probe( "fr" );
        localizer.loadLocale();
        assertEquals( "français", localizer.lookup( "Lang" ) );
        assertEquals( "base", localizer.lookup( "Both" ) );
    }

    @Test
    public void theLocaleIsSplitIntoLanguageAndCountry() throws Exception
    {
        // A one-part locale is kept exactly as given, upper case included, and has no country.
        Localizer localizer = new Localizer( "EN" );
        assertEquals( "EN", localizer.getLanguage() );
        assertNull( localizer.country );
        // With three parts, the language is lower-cased and the last part becomes the country, so
        // the middle part is skipped.
        localizer = new Localizer( "SR-Latn-RS" );
        assertEquals( "sr", localizer.getLanguage() );
        assertEquals( "RS", localizer.country );
    }
}
