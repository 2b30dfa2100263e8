/*
 * Builds the playback notification from a PlaybackState: the current song's title and artist, a
 * play or pause icon matching isPlaying, and four actions that each send a broadcast with its own
 * action string. The style given to the constructor only supplies the accent colour.
 */
package ch.zenmetec.canora.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import androidx.core.app.NotificationCompat;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.service.state.PlaybackState;
import ch.zenmetec.canora.util.ThemeUtils;

/**
 * Notification on channel CANORA_0_NOSOUND with the song's title and artist and the controls the
 * service's receiver handles, coloured with the highlight colour of the given theme style.
 */
public final class ServiceConfig implements NotificationFactory {
    /**
     * A theme style resource, applied through a ContextThemeWrapper so the colour attribute
     * resolves against it without changing the context's own theme.
     */
    private final int style;

    public ServiceConfig(final int style) {
        this.style = style;
    }

    @Override
    public Notification createNotification(final Context context, final PlaybackState state) {
        // The same icon serves as the small icon and the toggle action, so the status bar shows
        // pause while playing.
        final int toggleIcon = state.isPlaying ? R.drawable.main_btnpause : R.drawable.main_btnplay;
        // Without a song, both title and text are null, and the notification shows only its icon
        // and actions.
        return new NotificationCompat.Builder(context, "CANORA_0_NOSOUND")
                .setSmallIcon(toggleIcon)
                .setColor(ThemeUtils.resolveColor(R.attr.colorHighlightPrimary, new ContextThemeWrapper(context, style)))
                .setContentTitle(state.song != null ? state.song.getTitle() : null)
                .setContentText(state.song != null ? state.song.getArtist() : null)
                .addAction(android.R.drawable.ic_media_previous, "Previous", broadcast(context, "ch.zenmetec.canora.PREV"))
                .addAction(toggleIcon, state.isPlaying ? "Pause" : "Play", broadcast(context, "ch.zenmetec.canora.TOGGLE"))
                .addAction(android.R.drawable.ic_media_next, "Next", broadcast(context, "ch.zenmetec.canora.NEXT"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Quit", broadcast(context, "ch.zenmetec.canora.QUIT"))
                .build();
    }

    /**
     * All four intents use request code 0, but their action strings differ, so they remain
     * separate PendingIntents; FLAG_IMMUTABLE stops a sender from filling in the intent.
     */
    private static PendingIntent broadcast(final Context context, final String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
