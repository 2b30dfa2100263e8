/*
 * Drives MediaPlayerService over the three tracks the MediaStore stub holds. Tracks are built from
 * a query of the audio table and handed to a created service. The tests then check the order of
 * next, previous and playById with history, shuffle rounds, repeat after a song ends, and the
 * release of players and equalizers. Time moves by idling the main looper, so songs reach their
 * ends without real waiting.
 */
package ch.zenmetec.canora.service;

import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;

import ch.zenmetec.canora.AppTestBase;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTestBase {
    private final List<MediaItem> songs = new ArrayList<>();
    private MediaPlayerService service;

    @Before
    public void setUpQueue() {
        // Each test rebuilds the list from a fresh query. The row id is appended to the table uri
        // to form each track's uri, and artist, album and genres are left empty.
        try (Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.TITLE, Media.DURATION}, null, null, null)) {
            while (c.moveToNext()) {
                songs.add(new LocalMediaItem(c.getInt(0), Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
                        c.getString(0)).toString(), c.getString(1), "", "", Collections.emptyList(), c.getLong(2)));
            }
        }
        // The service is only created, not started or bound, before it gets the list.
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        service.setPlaylist(songs);
    }

    private MediaItem current() {
        return service.getPlaybackState().song;
    }

    /**
     * playNext returns 0 on success; the current song is compared with the expected list index by
     * title.
     */
    private void next(final int expected) {
        assertEquals(0, service.playNext());
        assertEquals(songs.get(expected).getTitle(), current().getTitle());
    }

    private void previous(final int expected) {
        assertEquals(0, service.playPrevious());
        assertEquals(songs.get(expected).getTitle(), current().getTitle());
    }

    @Test
    public void nextWrapsPreviousWalksHistoryAndPlayByIdDropsUpcoming() {
        assertEquals(3, songs.size());
        // With no history, previous goes from before the first song to the last, index 2.
        previous(2); // no history: from before the start back to the last song
        next(0);
        next(1);
        next(2);
        next(0); // wraps
        // Going back walks the history newest first: 2, then 1.
        previous(2); // history, newest first
        previous(1);
        // Next after stepping back returns to the song stepped back from, not the next song in
        // list order.
        next(2); // the song stepped back from
        assertEquals(0, service.playById(songs.get(1).getId()));
        assertEquals(songs.get(1), current());
        // The jump to song 1 dropped the songs queued after it, so next follows the list from 1 to
        // 2.
        next(2); // upcoming dropped by the jump
        previous(1);
        // Trace: 2, jump to 1, next 2, back to 1, back to 2. The second step back gives the song
        // jumped from, even though list order would put 0 before 1.
        previous(2); // the song jumped from, not the one before in the list
        assertTrue(service.getPlaybackState().isPlaying);

        final MediaPlayerService empty = Robolectric.buildService(MediaPlayerService.class).create().get();
        // A fresh service has no list. seekTo still returns 0, while playNext, playPrevious and
        // playById return 1 when there is nothing to play or the id is not found.
        assertEquals(0, empty.seekTo(1000)); // no song yet: ignored
        assertEquals(1, empty.playNext());
        empty.setPlaylist(new ArrayList<>());
        assertEquals(1, empty.playPrevious());
        assertEquals(1, empty.playById(songs.get(0).getId()));
    }

    @Test
    public void shufflePlaysEachSongOncePerRoundAndSkipsTheCurrentAfterANewList() {
        // toggleShuffle returns the new state: true means shuffle is now on.
        assertTrue(service.toggleShuffle());
        // In each of two rounds, three picks give three distinct songs, so no song repeats within
        // a round.
        for (int round = 0; round < 2; round++) {
            final Set<MediaItem> played = new HashSet<>();
            for (int i = 0; i < songs.size(); i++) {
                service.playNext();
                played.add(current());
            }
            assertEquals(songs.size(), played.size());
        }
        MediaItem first = null, second = null;
        // The list alternates between reversed and original order. After each new list, the next
        // two picks differ from the song that was playing and from each other.
        for (int i = 0; i < 6; i++) { // a new list takes the playing song out of the round
            final MediaItem playing = current();
            final List<MediaItem> list = new ArrayList<>(songs);
            if (i % 2 == 0) Collections.reverse(list);
            service.setPlaylist(list);
            service.playNext();
            first = current();
            service.playNext();
            second = current();
            assertFalse(playing.equals(first) || playing.equals(second) || first.equals(second));
        }
        // Stepping back returns to the first pick; stepping forward then gives the second pick
        // again rather than a new random one.
        service.playPrevious();
        assertEquals(first, current());
        service.playNext(); // the song stepped back from comes before a new pick
        assertEquals(second, current());
        assertFalse(service.toggleShuffle());
    }

    @Test
    public void repeatRestartsAFinishedSongFromTheStartAndOffMovesOn() {
        // toggleRepeat returns the new state: true means repeat is on.
        assertTrue(service.toggleRepeat());
        service.playById(songs.get(0).getId());
        // Running 50 ms past the song's length lets it end; with repeat on, the same song
        // restarts.
        play(songs.get(0).getDuration() + 50);
        assertRestarted(songs.get(0)); // loaded from a tap
        service.playById(songs.get(1).getId());
        service.pausePlayback();
        service.resumePlayback();
        play(songs.get(1).getDuration() + 50);
        assertRestarted(songs.get(1)); // resumed from 0
        // The song plays 500 ms, pauses and resumes, then plays length minus 300 ms, so in all it
        // runs 200 ms past its end.
        play(500);
        service.pausePlayback();
        service.resumePlayback();
        play(songs.get(1).getDuration() - 300);
        assertRestarted(songs.get(1)); // resumed from a paused position
        assertFalse(service.toggleRepeat());
        // With repeat off, the end of song 1 moves on to song 2.
        play(songs.get(1).getDuration() + 50);
        assertEquals(songs.get(2), current());
    }

    @Test
    public void stopReleasesThePlayerAndEachSongReleasesTheEqualizerItReplaces() {
        // Every MediaPlayer the service creates is recorded, so the newest can be checked after
        // stop.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        service.setEqualizerPreset(new EqualizerPreset("Flat", 0)); // the host lists no presets
        // The Equalizer is read through reflection from the field inside the service's equalizer
        // field.
        final Equalizer first = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "equalizer"), "equalizer");
        next(0);
        assertThrows(IllegalStateException.class, first::getEnabled); // released when the song's one replaced it
        service.stopPlayback();
        // Stopping leaves the newest player in END, its released state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        // Playback still works after a stop, because the next song gets a new player.
        next(1); // a later song still plays
        assertTrue(service.getPlaybackState().isPlaying);
    }

    private void assertRestarted(final MediaItem song) {
        assertEquals(song, current());
        // Position under 500 ms shows the song restarted at its start rather than continuing.
        assertTrue(service.getPlaybackState().isPlaying && service.getPlaybackState().position < 500);
    }

    /**
     * Advances the main looper's clock by ms, running every task due in that time.
     */
    private static void play(final long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
