/*
 * Starts the game with a JAD that names an extra title item and a URL. It checks that the item
 * becomes the fifth title entry and that choosing it requests the URL.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * A suite that names an extra title item in its JAD.
 */
public class VariantTest
{
    String request;

    @Test
    public void theSuitesItemIsAFifthTitleItemThatOpensItsUrl() throws Exception
    {
        File jad = File.createTempFile( "variant", ".jad" );
        jad.deleteOnExit();
        Files.write( jad.toPath(), "Variant-Item-en: More games\nVariant-URL: http://localhost/more\n".getBytes() );
        // The emulator reports a platform request as a message, and the listener keeps that
        // message's text.
        Message.addListener( new MessageListener()
        {
            public void showMessage( int level, String title, String text, Throwable thrown )
            {
                request = text;
            }
        } );
        Phone.start( "--propertiesjad", jad.getPath() );
        assertEquals( 5, MenuStrings.menuItems[ 0 ].length );
        // The label from Variant-Item-en is shown in upper case.
        assertEquals( "MORE GAMES", MenuStrings.menuItems[ 0 ][ 4 ] );

        // UP wraps from item 0 to item 4, which chooseItem passes to platformRequest.
        Phone.action( Canvas.UP );
        Phone.action( Canvas.FIRE );
        assertTrue( request, request.endsWith( "http://localhost/more" ) );
    }
}
