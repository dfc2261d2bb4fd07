import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The AquaRush2d MIDlet.
 */
public class AquaRush2d extends MIDlet
{
    /**
     * Static so other classes can reach the running screen as AquaRush2d.game, as Localizer does
     * during loading.
     */
    static GameScreen game;
    static Thread gameThread;
    static Display display;

    /** Flag indicating that the MIDlet is paused currently */
    public boolean paused;

    /**
     * Constructor.
     */
    public AquaRush2d()
    {
        game = new GameScreen( this );
        
        gameThread = new Thread( game );
                
        display = Display.getDisplay( this );
    }

    /**
     * Start or resume the game.
     */
    public void startApp()
    {
        synchronized( gameThread )
        {
            // A Thread can be started only once, so the first startApp starts it and later calls
            // take the resume branch.
            if ( ! gameThread.isAlive() )
            {
                display.setCurrent( game );
                paused = false;
                gameThread.start();
            }
            else if ( paused )
            {
                // Sounds stopped by pauseApp restart here, and lastTime is set to now before the
                // game thread carries on.
                game.soundPlayer.unsuspend();
                game.lastTime = System.currentTimeMillis();
                paused = false;
            }
        }
    }

    /**
     * Pause the game.
     */
    public void pauseApp()
    {
        if ( ! paused )
        {
            game.soundPlayer.suspend();   // Suspend the sounds
            paused = true;
        }
    }

    /**
     * Destroy the MIDlet.
     */
    public void destroyApp( boolean unconditional ) 
    {
    }
}
