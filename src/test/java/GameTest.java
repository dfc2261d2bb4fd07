/*
 * Drives one game, started once before the tests, through the title menu by key presses and checks
 * the loaded texts, the help pages, the options and pausing. The tests share that game, and each
 * leaves it on the title menu with item 0 selected and sound and vibration on, so the next one
 * starts from the same place. Phone.press returns only after the game thread has taken the key, so
 * each assertion sees the state after handleKey ran.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that begin and end on the title menu, in one running game.
 */
public class GameTest
{
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        game = Phone.start();
    }

    @Test
    public void startLoadsTheTextsAndShowsTheTitleMenu() throws Exception
    {
        assertEquals( GameScreen.MENU, game.screen );
        assertEquals( 0, MenuStrings.menuIndex );
        assertEquals( "AquaRush2d", MenuStrings.titleHeaders[ 0 ] );
        assertArrayEquals( new String[]{ "New Game", "Ranking", "Help", "About" }, MenuStrings.menuItems[ 0 ] );
        // Forty-two texts: the eight labels from ON to PAGE, the fourteen About lines from 8 to 21
        // and ten name and score rows from 22 to 41.
        assertEquals( 42, Localizer.strings.length );
        for ( int i = 0; i < 42; i++ )
            assertNotNull( "text " + i, Localizer.strings[ i ] );
        assertEquals( 3, Localizer.helpPageCount );
        assertEquals( "Menus", Localizer.helpLines[ 0 ] );
        assertTrue( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
    }

    @Test
    public void helpPagesAreWrappedAndTurnedWithTheKeys() throws Exception
    {
        // Two DOWNs move the selection from New Game to Help, item 2, which FIRE opens through
        // showHelp.
        Phone.action( Canvas.DOWN );
        Phone.action( Canvas.DOWN );
        Phone.action( Canvas.FIRE );
        assertEquals( GameScreen.HELP, game.screen );
        // handleKey ignores LEFT on the first page and RIGHT on the last, so the page stays at 0
        // here and the third RIGHT leaves it at 2.
        Phone.action( Canvas.LEFT );
        assertEquals( 0, game.helpPage );
        Phone.action( Canvas.RIGHT );
        Phone.action( Canvas.RIGHT );
        Phone.action( Canvas.RIGHT );
        assertEquals( 2, game.helpPage );

        // Each page starts with its indented first line, and the centred line keeps its tag
        int pages = 0;
        boolean centred = false;
        for ( int i = 0; i < game.helpText.length; i++ )
        {
            String line = game.helpText[ i ];
            // The wrapped lines must fit 174 pixels; the tag is cut off before measuring, just as
            // draw cuts it before drawing.
            assertTrue( line, game.font.stringWidth( line.startsWith( "%C%" ) ? line.substring( 3 ) : line ) <= 174 );
            // A line starting with thirteen spaces opens a page, and these lines must fall at
            // pageStarts in order.
            if ( line.startsWith( "             " ) )
                assertEquals( Localizer.pageStarts[ pages++ ], i );
            centred |= line.equals( "%C%Have fun!" );
        }
        assertEquals( 3, pages );
        assertTrue( centred );

        // Back from help returns to helpMenu, the title menu the help was opened from.
        Phone.press( GameScreen.RIGHT_SOFT );
        assertEquals( GameScreen.MENU, game.screen );
        assertEquals( 0, MenuStrings.menuIndex );
    }

    @Test
    public void optionsTurnTheSoundAndVibrationOffAndOn() throws Exception
    {
        // Back on the title opens the options, menu 3, whose item 0 switches the sound.
        Phone.press( GameScreen.RIGHT_SOFT );
        assertEquals( 3, MenuStrings.menuIndex );
        Phone.action( Canvas.FIRE );
        assertFalse( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
        // Back to the title and back again to the options: showMenu asks for the title music each
        // time, but it stays off while sound is disabled.
        Phone.press( GameScreen.RIGHT_SOFT );
        Phone.press( GameScreen.RIGHT_SOFT );
        assertFalse( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
        // LEFT_SOFT chooses like FIRE, and showMenu reset the selection to item 0, so sound is
        // turned on again.
        Phone.press( GameScreen.LEFT_SOFT );
        assertTrue( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );

        Phone.action( Canvas.DOWN );
        Phone.action( Canvas.FIRE );
        assertFalse( game.vibration );
        Phone.action( Canvas.FIRE );
        assertTrue( game.vibration );
        Phone.press( GameScreen.RIGHT_SOFT );
        assertEquals( 0, MenuStrings.menuIndex );
    }

    @Test
    public void pauseAndResumeStopAndRestartTheMusic() throws Exception
    {
        // pauseApp and startApp are called directly; the screen is a menu, so no pause menu
        // appears, and the final startApp leaves the game running for the other tests.
        game.midlet.pauseApp();
        assertFalse( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
        game.midlet.startApp();
        assertTrue( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
        game.midlet.pauseApp();
        assertFalse( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );
        game.midlet.startApp();
    }
}
