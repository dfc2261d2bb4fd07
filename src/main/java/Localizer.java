/*
 * Loads localized text from a key=value resource, keeping entries for a language and optional
 * country taken from a locale string such as en-US. It then fills the shared string tables and
 * menu labels from those entries. The constructor runs every step in order: it parses the locale,
 * builds the table with loadLocale, resolves keys through lookup, then lays out the help text with
 * prepareHelp, redrawing a progress bar between steps. prepareHelp runs wrapText twice, first to
 * count lines and pages, then to fill arrays sized from those counts. The table is dropped at the
 * end, so lookup only works during construction.
 */
import java.io.InputStream;
import java.util.Hashtable;

public class Localizer
{
    protected String language;
    protected String country;
    /**
     * Translated texts, one per key line of /loca.txt, each replaced in place by its lookup
     * result; an entry is null when its key has no translation.
     */
    public static String[] strings;
    /**
     * Help page titles, one per %L% marker, in the order they appear.
     */
    public static String[] helpLines;
    /**
     * Set by the counting pass of wrapText; these counters are bytes read through & 0xFF, so they
     * act as 0 to 255.
     */
    public static byte lineCount;
    public static byte helpPageCount;
    /**
     * For each help page, the index into the wrapped line array where that page's first line sits,
     * stored as a byte.
     */
    public static byte[] pageStarts;

    public String getLanguage() { return language; }
    
    /* Generate help pages */
    static String[] wrapText( boolean preparePages, String text )
    {
        String wrappedLine;
        String unprintedLine;
        int lineStart;
        int lineEnd;
        int lastCharPos;
 
        boolean Centered;
        boolean Indented;
        
        boolean longLine;
        
        int lineIndex = 0;
        // Sized by the counting pass, so the filling pass must take exactly the same branches for
        // its stores to match that count.
        String[] texts = new String[ lineCount & 0xFF ];
        int pageIndex = 0;
        
        lineEnd = 0;
        // Each turn takes one raw line ending in a newline. The newline stays in unprintedLine,
        // but the word loop stops one character short of the end, so it never reaches a wrapped
        // line.
        while ( lineEnd - ( text.length() - 1 ) < 0 )
        {
            /* No formatting by default */
            Centered = false;
            Indented = false;
            
            /* Cut off a line from the raw text */
            lineStart = lineEnd;
            // lineEnd moves just past the newline, so the next raw line starts there.
            lineEnd = text.indexOf( '\n', lineEnd );
            lineEnd++;
            unprintedLine = text.substring( lineStart, lineEnd );
            
            /* "%I%" is replaced by a leading space */
            if ( unprintedLine.startsWith( "%I%", 0 ) )
                unprintedLine = " " + text.substring( lineStart + 3, lineEnd );

            /* "%C%" means center-aligned line */
            if ( unprintedLine.startsWith( "%C%", 0 ) )
            {
                unprintedLine = text.substring( lineStart + 3, lineEnd );
                Centered = true;
            }

            /* "%L%" means start of a page, with its title up to "%R%" */
            if ( unprintedLine.startsWith( "%L%", 0 ) )
            {
                Indented = true;
                
                // The title runs from after %L% up to the next %R%; the text after %R% becomes the
                // line body, pushed right by twelve spaces.
                int rightPos = text.indexOf( "%R%", lineStart + 3 );
                if ( preparePages )
                {
                    // Titles and start indices are stored only in the filling pass; the counting
                    // pass just counts pages.
                    helpLines[ pageIndex ] = text.substring( lineStart + 3, rightPos );
                    pageStarts[ pageIndex++ ] = ( byte ) lineIndex;
                }
                else
                    helpPageCount++;
                unprintedLine = "            " + text.substring( rightPos + 3, lineEnd );
            }
            
            wrappedLine = "";
            longLine = false;
            
            lastCharPos = 0;
            // Splits the line into words that carry their leading spaces. For "Hello world\n" the
            // first word is "Hello" (chars 0 to 4) and the second " world" (chars 5 to 10),
            // stopping before the newline at 11.
            while ( lastCharPos < unprintedLine.length() - 1 )
            {
                lineStart = lastCharPos;
                
                /* Cut off a word */
                String nextWord = "";
                // The character at lineStart always joins the word, then spaces are skipped up to
                // and past the first non-space.
                lastCharPos++;
                while ( lastCharPos < unprintedLine.length() - 1 )
                {
                    nextWord = unprintedLine.substring( lastCharPos, lastCharPos + 1 );
                    if ( !nextWord.equals(" ") )
                    {
                        lastCharPos++;
                        break;
                    }
                    lastCharPos++;
                }
                // The word then runs until the next space or the last position before the newline.
                while ( lastCharPos < unprintedLine.length() - 1 &&
                          !unprintedLine.substring( lastCharPos, lastCharPos + 1 ).equals(" ")
                      )
                    lastCharPos++;
                nextWord = unprintedLine.substring( lineStart, lastCharPos );

                /* A word that would expand the screen width should go on a new line */
                if ( AquaRush2d.game.font.stringWidth( wrappedLine + nextWord) - 174 > 0 )
                {
                    /* Compose a line from the text */
                    if ( preparePages )
                    {
                        // After a wrap, the word that starts the new line brings its separating
                        // space. One space is dropped, so continuation lines start flush, and
                        // indented page-start lines keep twelve spaces instead of thirteen. The
                        // first piece of a raw line keeps its leading space, so %I% indentation
                        // survives.
                        if ( wrappedLine.startsWith( " ", 0 ) && longLine
                        ) /* Get rid of any space at linestart */
                        {
                            if ( !Indented )
                                wrappedLine = wrappedLine.substring( 1 );
                            if ( Indented && wrappedLine.startsWith( "             ", 0 ) )
                                wrappedLine = wrappedLine.substring( 1 );
                        }
                        // Centred lines are marked again with %C% so the drawing code can tell
                        // them apart.
                        if ( Centered )
                            wrappedLine = "%C%" + wrappedLine;
                        texts[ lineIndex++ ] = wrappedLine;
                    }
                    else 
                        lineCount++;
                    // The word that did not fit starts the next line, indented again on a
                    // page-start line.
                    if ( !Indented ) wrappedLine = nextWord;
                    else wrappedLine = "            " + nextWord;
                    // Marks every later piece of this raw line as a continuation.
                    longLine = true;
                }
                else 
                    wrappedLine += nextWord;
             } /* End inner loop */
            /* Compose a line from the text */
            if ( preparePages )
            {
                // The rest of the raw line is flushed the same way, so each raw line gives at
                // least one wrapped line, even an empty one.
                if ( wrappedLine.startsWith( " ", 0 ) &&
                     longLine
                   ) /* Get rid of any space at linestart */
                {
                    if ( !Indented )
                        wrappedLine = wrappedLine.substring( 1 );
                    if ( Indented && wrappedLine.startsWith( "             ", 0 ) )
                        wrappedLine = wrappedLine.substring( 1 );
                }
                if ( Centered )
                    wrappedLine = "%C%" + wrappedLine;
                texts[ lineIndex++ ] = wrappedLine;
            }
            else
                lineCount++;
       } /* End outer loop */
       wrappedLine = null;
       unprintedLine = null;
       text = null;
       
       if ( preparePages )
           return texts;
       
       return null;
    }
 
    /* Prepare help pages from the given text */
    static String[] prepareHelp( String text )
    {
        /* Calculate the total number of lines and pages */
        lineCount = 0;
        helpPageCount = 0;
        // Both counters are reset before the null check, so with no help text they stay 0.
        if ( text == null )
            return null;
        // Counting pass: only lineCount and helpPageCount change, and the result is null.
        wrapText( false, text );
 
        /* Generate the pages themselves */
        helpLines = new String[ helpPageCount & 0xFF ];
        pageStarts = new byte[ helpPageCount & 0xFF ];
        // Filling pass returns the wrapped lines and fills helpLines and pageStarts as a side
        // effect.
        return wrapText( true, text );
    }

    Hashtable table;
    
    /**
     * Falls back from the most specific key to the plain one. For key Help, language en and
     * country US it tries Help_en_US, then Help_en, then Help, and returns null if none is
     * present. With no country the first probe ends in _null and normally misses.
     */
    String lookup( String key )
    {
        Object result;
        
        if ( ( result = table.get( key + "_" + language + "_" + country ) ) != null )
            return ( String ) result;
        if ( ( result = table.get( key + "_" + language ) ) != null )
            return ( String ) result;
        
        return ( String ) table.get( key );
    }

    /**
     * Parses /local.txt into table. Characters gather in text, eqPos holds the index of the first
     * '=' and endPos the index of the last significant character, so trailing blanks are cut when
     * the line ends. Any exception ends reading silently and keeps the entries stored so far.
     */
    void loadLocale()
    {
        char ch;
        
        table = new Hashtable();
        
        try {
            InputStream in = getClass().getResourceAsStream( "/local.txt" );
            StringBuffer text = new StringBuffer();
            
            int eqPos = -1;
            int endPos = -1;
            int b;
            do {
                b = in.read();
                // Bytes above 127 are decoded by hand as UTF-8: a lead byte 1110xxxx takes two
                // more bytes, any other takes one. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29
                // = 0xE9.
                if ( b > 127 && b != -1 )
                if ( ( b & 0xF0 ) == 0xE0 )
                    b = ( ( b & 0x0F ) << 12 ) | ( ( in.read() & 0x3F ) << 6 ) |
                    ( in.read() & 0x3F );
                else
                    b = ( ( b & 0x1F ) << 6 ) | ( in.read() & 0x3F );
                // End of stream acts as a newline, so the last entry is stored even without a
                // trailing one; the loop then stops on b == -1.
                if ( b == -1 ) ch = '\n';
                else
                    ch = ( char ) b;
                switch ( ch )
                {
                case '\n':
                    // A trailing backslash continues the value: it becomes a newline in the value,
                    // and the next raw line is appended to it.
                    if ( endPos >= 0 && eqPos >= 0 && text.charAt( endPos ) == '\\' )
                    {
                        text.setCharAt( endPos, '\n' );
                        text.setLength( endPos + 1 );
                    }
                    else
                    if ( eqPos == -1 )
                    {
                        // A line without '=' is discarded.
                        endPos = -1;
                        text.setLength( 0 );
                    }
                    else
                    {
                        text.setLength( endPos + 1 );
                        String line = text.toString();
                        String key = line.substring( 0, eqPos ).trim();
                        int p;
                        // A key with an underscore is locale-specific. The part after its first
                        // underscore must equal language, or language_country when a country is
                        // set and that part has its own underscore; otherwise the entry is
                        // skipped. A key without an underscore is always kept.
                        if ( ( p = key.indexOf( '_' ) ) != -1 )
                        {
                            String suffix = key.substring( p + 1 );
                            /* Keep only entries for the chosen language or language_country */
                            if ( country != null && suffix.indexOf( '_' ) != -1
                                    ? !suffix.equals( language + "_" + country )
                                    : !suffix.equals( language )
                               )
                            {
                                endPos = eqPos = -1;
                                text.setLength( 0 );
                                // continue jumps to the loop test, so reading goes on with the
                                // next byte.
                                continue;
                            }
                        }
                        String value = line.substring( eqPos + 1 );
                        table.put( key, value );
                        endPos = eqPos = -1;
                        text.setLength( 0 );
                    }
                     break;
                case '\t':
                case ' ':
                case '\r':
                    // A blank is kept only inside a key, or inside a value after its first
                    // character. Blanks right after '=' or at the start of a continuation line are
                    // dropped.
                    if ( text.length() > 0 && endPos > eqPos &&
                        text.charAt( endPos ) != '\n' ) text.append( ch );
                     break;
                case '#':
                case '!':
                    // At the start of a line or of a continuation line, # and ! begin a comment
                    // that is skipped through its newline; elsewhere they are ordinary characters.
                    if ( text.length() == 0 ||
                        text.charAt( endPos ) == '\n' )
                    {
                        while ( ( b = in.read() ) != -1 && b != '\n' ); 
                        break;
                    }
                     endPos = text.length();
                     text.append( ch );
                     break;
                case '=':
                    // Only the first '=' splits key from value; later ones fall through and become
                    // part of the value.
                    if ( eqPos == -1 )
                        eqPos = text.length();
                     /* no break; */
                default:
                    endPos = text.length();
                    text.append( ch );
                }
            } while ( b != -1 );
            in.close();
        } catch ( Exception e ) {}
    }


    /* At construction, the locale of choice should be specified if viable. */
    public Localizer( String loc )
    {
        // go through the initialization phases, showing the progress on-screen
        AquaRush2d.game.loadProgress = 0; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
        
        // A locale like en-US gives language en and country US, and with two hyphens the country
        // is the part after the second one. Without a hyphen, the whole string becomes the
        // language without being lower-cased, and country stays null.
        int p = loc.indexOf( '-' );
        if ( p != -1 )
        {
            language = loc.substring( 0, p ).toLowerCase();
            loc = loc.substring( p + 1 );
            p = loc.indexOf( '-' );
            if ( p == -1 )
                country = loc;
            else
                country = loc.substring( p + 1 );
        } else
            language = loc;

            AquaRush2d.game.loadProgress = 10; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            loadLocale();

            AquaRush2d.game.loadProgress = 20; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            // /loca.txt lists the 42 keys, and each is replaced by its translation, so the line
            // order of that file fixes the indices of strings.
            strings = new String[ 42 ];
            AquaRush2d.game.readLines( "/loca.txt", strings );
            
            for ( int i = 41; i >= 0; i-- )
                strings[ i ] = lookup( strings[ i ] );

            AquaRush2d.game.loadProgress = 30; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            // MenuStrings.init must already have run with at least four item sets, since these
            // arrays are indexed directly.
            MenuStrings.titleHeaders[ 0 ] = lookup( "TitleH" );
            MenuStrings.titleHeaders[ 1 ] = lookup( "ModeH" );
            MenuStrings.titleHeaders[ 2 ] = lookup( "PauseH" );
            MenuStrings.titleHeaders[ 3 ] = lookup( "OptinH" );

            // Startup menu
            AquaRush2d.game.loadProgress = 40; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
 
            // When Variant gives an extra item for this language, it is added upper-cased as a
            // fifth title menu entry.
            String extraItem = Variant.extraMenuItem( AquaRush2d.game.midlet, language );
            if ( extraItem != null )
            {
                MenuStrings.menuItems[ 0 ] = new String[]{ lookup("NewGame"), lookup("Ranking"), lookup("Help"), lookup("About"), extraItem.toUpperCase() };
            } else
                MenuStrings.menuItems[ 0 ] = new String[]{ lookup("NewGame"), lookup("Ranking"), lookup("Help"), lookup("About") };

            // Game configuration menu
            AquaRush2d.game.loadProgress = 50; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            MenuStrings.menuItems[ 1 ] = new String[]{ lookup("Prct"), lookup("Basc"), lookup("Expr"), lookup("Endl") };
            
            // Pause menu
            AquaRush2d.game.loadProgress = 60; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            MenuStrings.menuItems[ 2 ] = new String[]{ lookup("Resume"), lookup("Help"), lookup("BackToTitle"), lookup("EndGame") };
            
            // Option menu
            AquaRush2d.game.loadProgress = 70; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            MenuStrings.menuItems[ 3 ] = new String[]{ lookup("Sound"), lookup("Vibration") };

            // Prepare for help text
            AquaRush2d.game.loadProgress = 80; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            // helpText is null when no HelpText entry exists.
            AquaRush2d.game.helpText=prepareHelp( lookup( "HelpText" ) );
            
            // Loading complete
            AquaRush2d.game.loadProgress = 100; AquaRush2d.game.drawProgress(); AquaRush2d.game.flushGraphics();
            
            // The table is released here, so any later call to lookup fails.
            table = null;
    }
}
