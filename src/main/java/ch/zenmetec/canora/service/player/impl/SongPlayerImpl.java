/*
 * Adapts MediaPlayer to SongPlayer by inheritance, so every method with a matching signature comes
 * straight from MediaPlayer.
 */
package ch.zenmetec.canora.service.player.impl;

import android.media.MediaPlayer;

import ch.zenmetec.canora.service.player.SongPlayer;

/**
 * SongPlayer on the platform's MediaPlayer, which supplies every member but seeking to a long
 * position and the completion listener that receives the SongPlayer.
 */
public final class SongPlayerImpl extends MediaPlayer implements SongPlayer {

    @Override
    public void seekTo(final long positionMS) {
        // A narrowing cast: positions above Integer.MAX_VALUE ms, about 24.8 days, wrap around.
        super.seekTo((int) positionMS);
    }

    @Override
    public void setOnCompletionListener(final SongPlayer.OnCompletionListener listener) {
        // The lambda ignores the MediaPlayer argument and passes this, the same object seen as a
        // SongPlayer.
        super.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
