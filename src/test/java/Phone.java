import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, as the phone does, and presses its keys.
 */
public class Phone
{
    /** Start AquaRush2d with MicroEmulator's extra arguments and wait for the title menu */
    public static GameScreen start( String... args ) throws Exception
    {
        String[] all = new String[ args.length + 5 ];
        System.arraycopy( new String[]{ "--rms", "memory", "--appclassloader", "system" }, 0, all, 0, 4 );
        System.arraycopy( args, 0, all, 4, args.length );
        all[ all.length - 1 ] = "AquaRush2d";
        Headless.main( all );
        for ( int i = 0; i < 200 && ( AquaRush2d.game == null || AquaRush2d.game.lastTime == 0 ); i++ )
            Thread.sleep( 50 );
        return AquaRush2d.game;
    }

    /** Start the game and stop its loop, so that a test may change the tables it draws */
    public static void startStill() throws Exception
    {
        start().running = false;
        AquaRush2d.gameThread.join();
    }

    /** Press a key and wait until the game has handled it */
    public static void press( int keyCode ) throws Exception
    {
        AquaRush2d.game.keyPressed( keyCode );
        while ( AquaRush2d.game.key != 0 )
            Thread.sleep( 10 );
        Thread.sleep( 100 );
    }

    /** Press the key of a game action, such as Canvas.UP */
    public static void action( int gameAction ) throws Exception
    {
        press( AquaRush2d.game.getKeyCode( gameAction ) );
    }
}
