/*
 * Player the service drives: set one of three kinds of data source, prepare, then start, pause,
 * seek and stop, and reset or release when done. seekTo takes a long while the position getters
 * return int. The completion listener receives the SongPlayer itself rather than a platform
 * player.
 */
package ch.zenmetec.canora.service.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.net.Uri;

import java.io.IOException;

/**
 * The audio player the service drives, one per song.
 */
public interface SongPlayer {
    void setDataSource(MediaDataSource dataSource);

    void setDataSource(String path) throws IOException;

    void setDataSource(Context context, Uri uri) throws IOException;

    void prepare() throws IOException;

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    void seekTo(long positionMS);

    int getDuration();

    int getCurrentPosition();

    void setVolume(float left, float right);

    int getAudioSessionId();

    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Called when the song has played to its end.
     */
    interface OnCompletionListener {
        void onCompletion(SongPlayer player);
    }
}
