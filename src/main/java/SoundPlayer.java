import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound player based on the Mobile Media API.
 */
public class SoundPlayer
{
    // Note that these are null until initSounds is called
    protected String[] soundFiles;
    /**
     * All per-sound arrays share the index space of soundFiles. The optional ones may be null.
     */
    protected int[] soundGroups;
    protected int[] soundPriorities;
    protected int[] loopCounts;
    
    /**
     * players[i] stays null until loadNextSound has loaded file i, and for files dropped by
     * initSounds.
     */
    protected Player[] players;
    protected boolean[] repeating;
    /**
     * There is one channel, so channelSounds and groupCounts have length 1 and the channel loops
     * run only for i = 0. channelSounds holds the sound last put on the channel, or -1.
     */
    protected int[] channelSounds;
    /**
     * groupCounts is the number of sounds fixed to each channel. It stays null when soundGroups is
     * null.
     */
    protected int[] groupCounts;
    
    protected boolean enabled = true;
    protected boolean suspended = false;
    protected boolean resumable = true;
    protected int nextIndex = 0;
        
    /**
     * Constructor.
     */
    public SoundPlayer()
    {
        enabled = true;
    }

    /**
     * Initialize soundfile settings.
     * 
     * @param soundFiles List of sound file names. This is the only mandatory parameter,
     *   and synchronizes the indexes between the rest of the parameter arrays and
     *   your program's own sound file indexing.
     * @param soundGroups For each sound file, a channel group number. A sound file with an
     *   invalid group is dropped. You can also assign them as of type -1 to
     *   let the player decide the group dynamically, but only if some channel group
     *   has no sound assigned to it.
     * @param soundPriorities Playing priority. A sound can only replace another currently
     *   playing sound in the same group if its priority is higher or equal.
     * @param loopCounts The number of times to loop each sound (0: loop forever).
     *   Null means looping sounds are not resumed after a suspend.
     */
    public void initSounds( String[] soundFiles, int[] soundGroups, int[] soundPriorities, int[] loopCounts ) throws IllegalArgumentException
    {
        // The arrays are kept by reference. Files with invalid groups are nulled in the caller's
        // soundFiles array itself.
        this.soundFiles = soundFiles;
        this.soundGroups = soundGroups;
        this.soundPriorities = soundPriorities;
        this.loopCounts = loopCounts;
        
        // soundFiles must be non-null. Any other array that is given must match its length.
        if ( (soundGroups != null && soundFiles.length != soundGroups.length) ||
             (soundPriorities != null && soundFiles.length != soundPriorities.length) ||
             (loopCounts != null && soundFiles.length != loopCounts.length)
            )
        {
            throw new IllegalArgumentException( "initSounds: lengths of arrays do not match" );
        }
                
        players = new Player[ soundFiles.length ];
        repeating = new boolean[ soundFiles.length ];
        
        // -1 marks a channel with no sound assigned.
        channelSounds = new int[ 1 ];
        for ( int i = 0; i >= 0; i--)
            channelSounds[ i ] = -1;

        // Without loop counts, sounds that loop forever are not restarted after suspend or enable.
        if ( loopCounts == null )
            this.resumable = false;

        boolean dynamicAssignmentSeen = false;
        boolean anyGroupVacant = false;

        if ( soundGroups != null )
        { 
            groupCounts = new int[ 1 ];
            for ( int i = 0; i >= 0; i-- )
                groupCounts[ i ] = 0;

            // Only group 0 is valid. -1 asks for a dynamic channel, and any other value drops the
            // file: its name is nulled so loadNextSound skips it.
            for ( int i = soundGroups.length -1; i >= 0; i-- )
            {
                if ( soundGroups[ i ] >= 0 && soundGroups[ i ] < 1 )
                    groupCounts[ soundGroups[ i ] ]++;
                else
                    if ( soundGroups[ i ] == -1 )
                        dynamicAssignmentSeen = true;
                    else
                        soundFiles[ i ] = null;
            }
            // Dynamic sounds need a channel with no fixed sounds. For example, groups {0, -1}
            // leave channel 0 with count 1, so no channel is vacant and the call throws.
            for ( int i = 0; i >= 0; i-- )
                if ( groupCounts[ i ] == 0 )
                {
                    anyGroupVacant = true;
                    break;
                }

            if ( dynamicAssignmentSeen && !anyGroupVacant )
                throw new IllegalArgumentException( "initSounds: dynamic assignment not possible" );
        }
    }
    
    /**
     * Load the next soundfile in the index sequence.
     * 
     * @return 0 when loading completed, 1 when a file was handled
     */
    public int loadNextSound() throws Exception
    {
        // The index advances before any work. A file that throws is not retried, and the next call
        // moves on to the following file.
        int myIndex = nextIndex++;
        
        // Past the end this keeps returning 0 on every call.
        if ( myIndex >= soundFiles.length )
            return 0;
        
        String fileName = soundFiles[ myIndex ];
        if ( fileName == null )
            return 1;
        
        // The extension is taken from the last '.', so each name must contain one, or substring
        // throws.
        String type = fileName.substring( fileName.lastIndexOf( '.' ) ).toLowerCase();
        String mimeType;
        if ( type.equals( ".mid" ) )
            mimeType = "audio/midi";
        else if ( type.equals( ".mmf" ) )
            mimeType = "application/x-smaf";
        else if ( type.equals( ".spf" ) )
            mimeType = "application/x-smaf-phrase";
        else if ( type.equals( ".mp3" ) )
            mimeType = "audio/mpeg";
        else if ( type.equals( ".amr" ) )
            mimeType = "audio/amr";
        else if ( type.equals( ".wav" ) )
            mimeType = "audio/x-wav";
        else if ( type.equals( ".awb" ) )
            mimeType = "audio/amr-wb";
        else
            throw new Exception( "loadNextSound: Unsupported sound type: " + type );
        
        // realize() must come before getControl, because an unrealized Player offers no controls.
        players[ myIndex ] = Manager.createPlayer( getClass().getResourceAsStream( fileName ),
            mimeType );
        players[ myIndex ].realize();
        
        // If the control is missing, getControl gives null and the cast and setLevel throw. The
        // catch leaves the default volume.
        try // Possibly no "VolumeControl" supported
        {
            // 35% by default
            ( ( VolumeControl ) players[ myIndex ].getControl( "VolumeControl" )
                            ).setLevel( 35 );
        } catch ( Exception e ) {}
        
        return 1;
    }
    
    /**
     * Play the specified sound. A sound can replace a lower-or-equal priority sound
     * playing on the same channel. At equal priority, the most recent sound prevails.
     * 
     * @param index [0-based] index
     * @param fromStart If true, rewinds the sound to the beginning
     */
    public void playSound( int index, boolean fromStart )
    {
        // Calls are ignored while suspended and for sounds that were never loaded.
        if ( suspended || players[ index ] == null )
            return;

        int group = -1;
        if ( soundGroups != null )
            group = soundGroups[ index ];

        // Pick a channel dynamically
        if ( group == -1 )
        {
            int loChannelIndex = -1;
            int idleChannelIndex = -1;

            // Channels that have fixed sounds are skipped. The channel already holding this sound
            // is reused first. Otherwise an idle channel is taken, and failing that the channel
            // playing the lowest priority.
            for ( int i =0; i >= 0; i-- )
            {
                if ( groupCounts != null && groupCounts[ i ] != 0 )
                    continue;
                
                if ( channelSounds[ i ] == index )
                {
                    group = i;
                    break;
                }
                else
                if ( channelSounds[ i ] == -1 ||
                        players[ channelSounds[ i ] ].getState() != Player.STARTED
                   )
                    idleChannelIndex = i;
                else
                if ( soundPriorities == null || 
                        loChannelIndex == -1 ||
                        soundPriorities[ channelSounds[ i ] ] < soundPriorities[ channelSounds[ loChannelIndex ] ]
                   )
                {
                    loChannelIndex = i;
                }
            }
            // initSounds makes sure some channel has no fixed sounds, so one of the two candidates
            // is set here.
            if ( group == -1 )
            {
                if ( idleChannelIndex != -1 )
                    group = idleChannelIndex;
                else
                    group = loChannelIndex;
            }
        }
        
        // Set the current sound for that group
        int prevIndex = channelSounds[ group ];
        try
        {
            // Replace only if the channel is empty, its sound has stopped, no priorities were
            // given, or the new priority is at least the current one.
            if ( prevIndex == -1 ||
                players[ prevIndex ].getState() != Player.STARTED ||
                soundPriorities == null || soundPriorities[ index ] >= soundPriorities[ prevIndex ]
               )
            {
                // Stop the previous sound first
                if ( prevIndex != -1 && index != prevIndex )
                {
                    // Up to 10 attempts. Each attempt repeats stop() until the player leaves
                    // STARTED, and an exception from getState starts the next attempt.
                    for ( int q = 9; q >= 0; q-- )
                    {
                        try
                        {
                            do
                            {
                                try
                                {
                                    players[ prevIndex ].stop();

                                } catch ( Exception e ) {}
                            } while ( players[ prevIndex ].getState() == Player.STARTED );
                            
                            // The replaced sound must not be restarted as a loop on unsuspend or
                            // enable.
                            repeating[ prevIndex ] = false;
                            break;
                        } catch ( Exception e ) {}
                    }
                }

                // If seeking is unsupported, the exception is swallowed and the sound plays from
                // its current position.
                if ( fromStart )
                    try { players[ index ].setMediaTime( 0L ); } catch ( Exception e ) {}

                // When disabled, nothing starts, but the channel and repeating flag are still set
                // so that enable() can restart the loop.
                if ( enabled )
                {
                    // 0 maps to -1, which means forever. A count of 1 leaves the loop count the
                    // Player already has, so a count set earlier stays in effect.
                    if ( loopCounts != null && loopCounts[ index ] == 0 )
                        players[ index ].setLoopCount( -1 );
                    else
                    if ( loopCounts != null && loopCounts[ index ] > 1 )
                        players[ index ].setLoopCount( loopCounts[ index ] );

                    try { players[ index ].start(); } catch ( Exception e ) {}
                }

                channelSounds[ group ] = index;
                // Only sounds that loop forever, and only when loop counts were given, are
                // restarted after suspend.
                if ( resumable && loopCounts[ index ] == 0 )
                    repeating[ index ] = true;
            }

        } catch ( Exception e ) {}
    }
    
    /**
     * Enable the sounds
     * (note: enable or disable only works properly when no sounds are being played)
    */
    public void enable()
    {
        enabled = true;
        // Only sounds that loop forever are restarted. One-shot sounds are not replayed.
        if ( !suspended )
            restartLoops();
    }
    
    /**
     * Disable the sounds
     * (note: enable or disable only works properly when no sounds are being played)
    */
    public void disable()
    {
        enabled = false;
        // channelSounds and repeating are kept, so enable() can restart the loops.
        if ( channelSounds != null )
        for ( int i = 0; i >= 0; i-- )
        {
            int sound = channelSounds[ i ];
            if ( sound == -1 )
                continue;
            do
            {
                try { players[ sound ].stop(); } catch ( Exception e ) {}
            } while ( players[ sound ].getState() == Player.STARTED );
        }
    }

    /** Suspend any currently playing sound immediately */
    public void suspend()
    {
        suspended = true;
        // When disabled, disable() has already stopped everything.
        if ( channelSounds == null || !enabled )
            return;
        
        for ( int i = 0; i >= 0; i-- )
        {
            int sound = channelSounds[ i ];
            if ( sound == -1 )
                continue;
            do
            {
                try { players[ sound ].stop(); } catch ( Exception e ) {}
            } while ( players[ sound ].getState() == Player.STARTED );
        }
    }
    
    /** Resume any suspended sound immediately */
    public void unsuspend()
    {
        suspended = false;
        // While disabled, loops wait for enable() instead.
        if ( enabled )
            restartLoops();
    }

    private void restartLoops()
    {
        if ( !resumable )
            return;
        
        if ( channelSounds != null )
            for ( int i = 0; i >= 0; i-- )
        {
            int sound = channelSounds[ i ];
            if ( sound != -1 && repeating[ sound ] )
            {
                try
                {
                    // The loop count is set before start() because a started Player rejects
                    // setLoopCount.
                    players[ sound ].setLoopCount( -1 );
                    players[ sound ].start();
                } catch ( Exception e ) {}
            }
        }
    }

    /** Return whether the given sound is currently playing */
    public boolean isPlaying( int index )
    {
        // Out-of-range indexes throw here. stopSound ignores them instead.
        if ( players[ index ] == null )
            return false;
        
        return ( players[ index ].getState() == Player.STARTED );
    }

    /**
     * Stop playing the indicated sound immediately. Does nothing if already stopped.
     * @param index [0-based] index of the sound
     */
    public void stopSound( int index )
    {
        if ( index < 0 || index >= players.length || players[ index ] == null )
            return;
        do
        {
            try { players[ index ].stop(); } catch ( Exception e ) {}
        } while ( players[ index ].getState() == Player.STARTED );

        // Clearing this keeps restartLoops from bringing the sound back.
        repeating[ index ] = false;
    }
}
