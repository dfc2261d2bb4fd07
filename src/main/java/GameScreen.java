import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game screen. Its thread loads the texts and sounds, then runs the menus, the help pages and
 * the rounds until the game ends. The play field of a round is not in these files: a round is a
 * blank placeholder that shows its mode and the time played.
 */
public class GameScreen extends GameCanvas implements Runnable
{
    /** Indexes of Localizer.strings, in the order of /loca.txt */
    static final int ON = 0;
    static final int OFF = 1;
    static final int SELECT = 2;
    static final int BACK = 3;
    static final int OPTIONS = 4;
    static final int PAUSE = 5;
    static final int TIME = 6;
    static final int PAGE = 7;
    /** About has the lines from 8 to 21, Ranking has rows of a name and a score from 22 to 41 */
    static final int ABOUT_LINES = 8;
    static final int RANKING_LINES = 22;

    /** Screens */
    static final int MENU = 0;
    static final int HELP = 1;
    static final int ABOUT = 2;
    static final int RANKING = 3;
    static final int ROUND = 4;

    /** Sounds, in the order given to initSounds */
    static final int TITLE_MUSIC = 0;
    static final int ROUND_MUSIC = 1;

    /** Key codes of the soft keys */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    AquaRush2d midlet;
    Font font;
    SoundPlayer soundPlayer;
    /** Time of the last frame */
    long lastTime;
    /** Loading progress in percent */
    int loadProgress;
    /** The wrapped help lines */
    String[] helpText;

    int screen;
    /** The chosen item of the current menu */
    int selected;
    int helpPage;
    /** The menu that the help pages return to */
    int helpMenu;
    /** The mode of the round, an item of the mode menu */
    int mode;
    /** Time played in the round, in milliseconds */
    long playTime;
    boolean vibration = true;
    /** The key pressed since the last frame, 0 for none */
    int key;
    /** The game loop runs until the game ends */
    boolean running = true;

    /**
     * Constructor.
     */
    public GameScreen( AquaRush2d midlet )
    {
        super( false );
        this.midlet = midlet;
        setFullScreenMode( true );
        font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        soundPlayer = new SoundPlayer();
    }

    /**
     * Load the texts and sounds, then run the game loop until the game ends.
     */
    public void run()
    {
        MenuStrings.init( 4 );
        String locale = System.getProperty( "microedition.locale" );
        new Localizer( locale == null ? "en" : locale );

        soundPlayer.initSounds( new String[]{ "/title.mid", "/round.mid" }, new int[]{ 0, 0 },
            new int[]{ 0, 0 }, new int[]{ 0, 0 } );
        // A file that throws is skipped, and the next call moves on to the following file.
        int loading = 1;
        while ( loading != 0 )
            try { loading = soundPlayer.loadNextSound(); } catch ( Exception e ) {}

        showMenu( 0 );
        lastTime = System.currentTimeMillis();
        while ( running )
        {
            if ( midlet.paused )
            {
                while ( midlet.paused )
                    try { Thread.sleep( 100 ); } catch ( InterruptedException e ) {}
                // A round paused by the phone comes back in its pause menu
                if ( screen == ROUND )
                    showMenu( 2 );
            }
            // startApp sets lastTime on resume, so the time spent paused is not counted.
            long now = System.currentTimeMillis();
            if ( screen == ROUND )
                playTime += now - lastTime;
            lastTime = now;

            draw( getGraphics() );
            flushGraphics();
            try { Thread.sleep( 40 ); } catch ( InterruptedException e ) {}
            // Keys come last, so that nothing is drawn once the game has ended
            int pressed = key;
            if ( pressed != 0 )
            {
                key = 0;
                handleKey( pressed );
            }
        }
    }

    /** Keys are handled at the end of a frame, on the game thread */
    protected void keyPressed( int keyCode )
    {
        key = keyCode;
    }

    /** Act on a key in the current screen */
    void handleKey( int keyCode )
    {
        int action = keyCode == LEFT_SOFT || keyCode == RIGHT_SOFT ? 0 : getGameAction( keyCode );
        if ( screen == MENU )
        {
            int count = MenuStrings.menuItems[ MenuStrings.menuIndex ].length;
            if ( action == UP )
                selected = ( selected + count - 1 ) % count;
            else if ( action == DOWN )
                selected = ( selected + 1 ) % count;
            else if ( action == FIRE || keyCode == LEFT_SOFT )
                chooseItem();
            // Back goes from the title to the options, from the pause menu to the round, and
            // from the others to the title.
            else if ( keyCode == RIGHT_SOFT && MenuStrings.menuIndex == 0 )
                showMenu( 3 );
            else if ( keyCode == RIGHT_SOFT && MenuStrings.menuIndex == 2 )
                showRound( false );
            else if ( keyCode == RIGHT_SOFT )
                showMenu( 0 );
        }
        else if ( screen == HELP && action == LEFT && helpPage > 0 )
            helpPage--;
        else if ( screen == HELP && action == RIGHT && helpPage < Localizer.helpPageCount - 1 )
            helpPage++;
        else if ( keyCode == RIGHT_SOFT )
            showMenu( screen == HELP ? helpMenu : screen == ROUND ? 2 : 0 );
    }

    /** Carry out the chosen item of the current menu */
    void chooseItem()
    {
        switch ( MenuStrings.menuIndex )
        {
        case 0:
            if ( selected == 0 )
                showMenu( 1 );
            else if ( selected == 2 )
                showHelp();
            else if ( selected == 4 )
                try { midlet.platformRequest( midlet.getAppProperty( "Variant-URL" ) ); } catch ( Exception e ) {}
            else
                screen = selected == 1 ? RANKING : ABOUT;
            break;
        case 1:
            mode = selected;
            playTime = 0;
            if ( vibration )
                AquaRush2d.display.vibrate( 200 );
            showRound( true );
            break;
        case 2:
            if ( selected == 0 )
                showRound( false );
            else if ( selected == 1 )
                showHelp();
            else if ( selected == 2 )
                showMenu( 0 );
            else
            {
                running = false;
                midlet.destroyApp( true );
                midlet.notifyDestroyed();
            }
            break;
        default:
            if ( selected == 1 )
                vibration = !vibration;
            else if ( soundPlayer.enabled )
                soundPlayer.disable();
            else
                soundPlayer.enable();
        }
    }

    /** Show a menu of MenuStrings with the title music */
    void showMenu( int index )
    {
        MenuStrings.menuIndex = ( byte ) index;
        selected = 0;
        screen = MENU;
        soundPlayer.playSound( TITLE_MUSIC, false );
    }

    /** Show the help pages, which return to the current menu */
    void showHelp()
    {
        helpMenu = MenuStrings.menuIndex;
        helpPage = 0;
        screen = HELP;
    }

    /** Show the round with its music, from the start for a new round */
    void showRound( boolean fromStart )
    {
        screen = ROUND;
        soundPlayer.playSound( ROUND_MUSIC, fromStart );
    }

    /** Draw the loading bar filled to loadProgress percent; the caller flushes */
    void drawProgress()
    {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        g.setColor( 0x003366 );
        g.fillRect( 0, 0, width, height );
        g.setColor( 0xFFFFFF );
        g.drawRect( 20, height / 2 - 5, width - 40, 10 );
        g.fillRect( 20, height / 2 - 5, ( width - 40 ) * loadProgress / 100, 10 );
    }

    /** Draw the current screen */
    void draw( Graphics g )
    {
        int width = getWidth();
        int height = getHeight();
        int lineHeight = font.getHeight();
        int top = Graphics.TOP | Graphics.HCENTER;
        g.setColor( 0x003366 );
        g.fillRect( 0, 0, width, height );
        g.setFont( font );
        g.setColor( 0xFFFFFF );
        int rightLabel = BACK;
        if ( screen == MENU )
        {
            // The header and the items are centred in a box as wide as the title
            String[] items = MenuStrings.menuItems[ MenuStrings.menuIndex ];
            int boxWidth = MenuStrings.titleWidth( font );
            int x = ( width - boxWidth ) / 2;
            int y = ( height - ( items.length + 1 ) * lineHeight ) / 2;
            g.drawRect( x, y - 2, boxWidth, ( items.length + 1 ) * lineHeight + 4 );
            g.drawString( MenuStrings.titleHeaders[ MenuStrings.menuIndex ], width / 2, y, top );
            for ( int i = 0; i < items.length; i++ )
            {
                String item = items[ i ];
                // The options show their state
                if ( MenuStrings.menuIndex == 3 )
                    item += " " + Localizer.strings[ ( i == 0 ? soundPlayer.enabled : vibration ) ? ON : OFF ];
                y += lineHeight;
                if ( i == selected )
                {
                    g.setColor( 0x3399CC );
                    g.fillRect( x + 2, y, boxWidth - 3, lineHeight );
                    g.setColor( 0xFFFFFF );
                }
                g.drawString( item, width / 2, y, top );
            }
            g.drawString( Localizer.strings[ SELECT ], 2, height, Graphics.BOTTOM | Graphics.LEFT );
            if ( MenuStrings.menuIndex == 0 )
                rightLabel = OPTIONS;
        }
        else if ( screen == HELP )
        {
            // A page runs to the next page's start, the last one to the end
            int start = Localizer.pageStarts[ helpPage ];
            int end = helpPage + 1 < Localizer.helpPageCount ? Localizer.pageStarts[ helpPage + 1 ] : helpText.length;
            g.drawString( Localizer.helpLines[ helpPage ], width / 2, 0, top );
            for ( int i = start; i < end; i++ )
                if ( helpText[ i ].startsWith( "%C%" ) )
                    g.drawString( helpText[ i ].substring( 3 ), width / 2, ( i - start + 1 ) * lineHeight, top );
                else
                    g.drawString( helpText[ i ], 1, ( i - start + 1 ) * lineHeight, Graphics.TOP | Graphics.LEFT );
            g.drawString( Localizer.strings[ PAGE ] + " " + ( helpPage + 1 ) + "/" + Localizer.helpPageCount,
                2, height, Graphics.BOTTOM | Graphics.LEFT );
        }
        else if ( screen == ABOUT )
            for ( int i = ABOUT_LINES; i < RANKING_LINES; i++ )
                g.drawString( Localizer.strings[ i ], width / 2, ( i - ABOUT_LINES ) * lineHeight, top );
        else if ( screen == RANKING )
            for ( int i = RANKING_LINES; i < Localizer.strings.length; i += 2 )
            {
                g.drawString( Localizer.strings[ i ], 10, ( i - RANKING_LINES ) / 2 * lineHeight,
                    Graphics.TOP | Graphics.LEFT );
                g.drawString( Localizer.strings[ i + 1 ], width - 10, ( i - RANKING_LINES ) / 2 * lineHeight,
                    Graphics.TOP | Graphics.RIGHT );
            }
        else
        {
            g.drawString( MenuStrings.menuItems[ 1 ][ mode ], width / 2, height / 2 - lineHeight, top );
            g.drawString( Localizer.strings[ TIME ] + " " + playTime / 1000, width / 2, height / 2, top );
            rightLabel = PAUSE;
        }
        g.drawString( Localizer.strings[ rightLabel ], width - 2, height, Graphics.BOTTOM | Graphics.RIGHT );
    }

    /** Fill lines, in order, with the lines of the resource name */
    void readLines( String name, String[] lines )
    {
        try
        {
            InputStream in = getClass().getResourceAsStream( name );
            StringBuffer line = new StringBuffer();
            int i = 0;
            int b;
            while ( i < lines.length && ( b = in.read() ) != -1 )
                if ( b == '\n' )
                {
                    lines[ i++ ] = line.toString().trim();
                    line.setLength( 0 );
                }
                else
                    line.append( ( char ) b );
            // The last line may have no newline
            if ( i < lines.length && line.length() > 0 )
                lines[ i ] = line.toString().trim();
            in.close();
        } catch ( Exception e ) {}
    }
}
