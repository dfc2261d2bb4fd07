/*
 * Checks SoundPlayer on the game's two MIDI files: arguments refused or dropped at init,
 * replacement by priority, which sounds return after a suspend, and the defaults when priorities
 * or loop counts are null.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of SoundPlayer, on the game's own MIDI files.
 */
public class SoundPlayerTest
{
    /** A player with every file loaded */
    static SoundPlayer load( String[] files, int[] groups, int[] priorities, int[] loops ) throws Exception
    {
        // Unlike GameScreen.run, this helper lets a failing load throw out of the test.
        SoundPlayer player = new SoundPlayer();
        player.initSounds( files, groups, priorities, loops );
        while ( player.loadNextSound() != 0 );
        return player;
    }

    static String[] files( int count )
    {
        String[] files = new String[ count ];
        // Even indexes get the title music and odd ones the round music, so any count of sounds
        // can be loaded.
        for ( int i = 0; i < count; i++ )
            files[ i ] = i % 2 == 0 ? "/title.mid" : "/round.mid";
        return files;
    }

    @Test
    public void settingsThatDoNotFitAreRefusedOrDropped() throws Exception
    {
        try
        {
            // One loop count for two files is a length mismatch and is refused.
            load( files( 2 ), null, null, new int[]{ 0 } );
            fail( "lengths that do not match" );
        } catch ( IllegalArgumentException e ) {}
        try
        {
            load( files( 2 ), new int[]{ 0, -1 }, null, null );
            fail( "no channel is vacant for the dynamic sound" );
        } catch ( IllegalArgumentException e ) {}

        String[] files = files( 2 );
        // Group 3 is dropped instead of refused: the caller's file entry is set to null, and
        // playing that sound does nothing.
        SoundPlayer player = load( files, new int[]{ 0, 3 }, null, null );
        assertNull( files[ 1 ] );
        player.playSound( 1, true );
        assertFalse( player.isPlaying( 1 ) );
    }

    @Test
    public void aSoundReplacesOnlyOneOfLowerOrEqualPriority() throws Exception
    {
        SoundPlayer player = load( files( 3 ), new int[]{ 0, 0, 0 }, new int[]{ 1, 0, 1 }, new int[]{ 0, 0, 0 } );
        // All three share group 0; sound 1 has priority 0, below the playing sound 0, so it is
        // refused, while sound 2 with the same priority 1 replaces sound 0.
        player.playSound( 0, true );
        player.playSound( 1, true );
        assertTrue( player.isPlaying( 0 ) );
        assertFalse( player.isPlaying( 1 ) );
        player.playSound( 2, true );
        assertFalse( player.isPlaying( 0 ) );
        assertTrue( player.isPlaying( 2 ) );
    }

    @Test
    public void onlyLoopsThatWereNotStoppedComeBackAfterSuspend() throws Exception
    {
        // Loop count 0 brings a sound back after unsuspend; loop count 1 does not, and neither
        // does a sound that was stopped.
        SoundPlayer player = load( files( 2 ), null, null, new int[]{ 0, 1 } );
        player.playSound( 0, true );
        player.suspend();
        assertFalse( player.isPlaying( 0 ) );
        player.unsuspend();
        assertTrue( player.isPlaying( 0 ) );

        player.stopSound( 0 );
        player.suspend();
        player.unsuspend();
        assertFalse( player.isPlaying( 0 ) );

        player.playSound( 1, true );
        player.suspend();
        player.unsuspend();
        assertFalse( player.isPlaying( 1 ) );
    }

    @Test
    public void withoutPrioritiesOrLoopCountsSoundsStillPlay() throws Exception
    {
        // With null priorities, a later sound replaces the one that is playing.
        SoundPlayer player = load( files( 2 ), null, null, new int[]{ 0, 0 } );
        player.playSound( 0, true );
        player.playSound( 1, true );
        assertFalse( player.isPlaying( 0 ) );
        assertTrue( player.isPlaying( 1 ) );

        // Without loop counts a sound plays once and is not resumed
        player = load( files( 1 ), null, new int[]{ 0 }, null );
        player.playSound( 0, true );
        assertTrue( player.isPlaying( 0 ) );
        player.suspend();
        player.unsuspend();
        assertFalse( player.isPlaying( 0 ) );
    }
}
