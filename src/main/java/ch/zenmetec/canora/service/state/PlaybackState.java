/*
 * Immutable snapshot handed to notification building; song may be null, and ServiceConfig checks
 * for that.
 */
package ch.zenmetec.canora.service.state;

import ch.zenmetec.canora.data.model.MediaItem;

/**
 * A snapshot of the service's playback: the song, whether it plays, repeat and shuffle, the
 * volume (0 to 1) and the position in ms.
 */
public final class PlaybackState {
    public final MediaItem song;
    public final boolean isPlaying;
    public final boolean repeat;
    public final boolean shuffle;
    /**
     * Not range-checked here, so keeping it between 0 and 1 is the caller's job.
     */
    public final float volume;
    /**
     * A long, matching SongPlayer.seekTo rather than the int getters.
     */
    public final long position;

    public PlaybackState(final MediaItem song, final boolean isPlaying, final boolean repeat,
                         final boolean shuffle, final float volume, final long position) {
        this.song = song;
        this.isPlaying = isPlaying;
        this.repeat = repeat;
        this.shuffle = shuffle;
        this.volume = volume;
        this.position = position;
    }
}
