/*
 * Strategy that turns a context and a PlaybackState snapshot into the notification the playback
 * service shows.
 */
package ch.zenmetec.canora.service;

import android.app.Notification;
import android.content.Context;

import ch.zenmetec.canora.service.state.PlaybackState;

/**
 * Builds the service's playback notification from its state.
 */
public interface NotificationFactory {
    Notification createNotification(Context context, PlaybackState state);
}
