/*
 * Plays one fresh game to its end: chooses a mode, pauses the MIDlet inside the round, leaves
 * through the pause menu and then quits from it, checking the screens, the music and the played
 * time along the way.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Keys through the menus and a round, to the end of the MIDlet.
 */
public class MenuTest
{
    @Test
    public void keysLeadThroughARoundAndEndTheGame() throws Exception
    {
        GameScreen game = Phone.start();
        Phone.action( Canvas.FIRE );
        assertEquals( 1, MenuStrings.menuIndex );
        Phone.action( Canvas.DOWN );
        // DOWN selects mode 1, and LEFT_SOFT chooses it as FIRE would.
        Phone.press( GameScreen.LEFT_SOFT );
        assertEquals( GameScreen.ROUND, game.screen );
        assertEquals( 1, game.mode );
        assertTrue( game.soundPlayer.isPlaying( GameScreen.ROUND_MUSIC ) );
        assertFalse( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );

        // The MIDlet paused in a round comes back in the pause menu, and the pause is not played
        long played = game.playTime;
        game.midlet.pauseApp();
        Thread.sleep( 1000 );
        game.midlet.startApp();
        // The 200 ms give the game thread time to leave its pause wait and switch to the pause
        // menu.
        Thread.sleep( 200 );
        assertEquals( GameScreen.MENU, game.screen );
        assertEquals( 2, MenuStrings.menuIndex );
        // The second spent paused is not added, because startApp resets lastTime and the pause
        // menu is not a ROUND screen.
        assertTrue( game.playTime - played < 600 );

        Phone.action( Canvas.FIRE );
        assertEquals( GameScreen.ROUND, game.screen );
        Phone.press( GameScreen.RIGHT_SOFT );
        assertEquals( 2, MenuStrings.menuIndex );
        Phone.action( Canvas.DOWN );
        Phone.action( Canvas.DOWN );
        Phone.action( Canvas.FIRE );
        assertEquals( GameScreen.MENU, game.screen );
        assertEquals( 0, MenuStrings.menuIndex );
        assertTrue( game.soundPlayer.isPlaying( GameScreen.TITLE_MUSIC ) );

        Phone.action( Canvas.FIRE );
        Phone.action( Canvas.FIRE );
        Phone.press( GameScreen.RIGHT_SOFT );
        // UP wraps from item 0 to the last item of the pause menu, past resume, help and title,
        // and chooseItem ends the game on it.
        Phone.action( Canvas.UP );
        Phone.action( Canvas.FIRE );
        AquaRush2d.gameThread.join( 2000 );
        assertFalse( AquaRush2d.gameThread.isAlive() );
        assertNotSame( game.midlet, org.microemu.MIDletBridge.getCurrentMIDlet() );
    }
}
