/*
 * Plays a queue of media items through one SongPlayer at a time, keeps a media notification and
 * foreground status in step with playback, and answers control broadcasts. The play methods
 * (playNext, playPrevious, playById) first move the PlaylistQueue cursors (history, upcoming,
 * shufflePool, index, current), then hand the chosen item to loadSong. loadSong replaces the
 * player and reapplies the stored volume, completion listener and equalizer preset. After most
 * changes updateNotification and the broadcast helpers tell the notification and listening
 * components. The public API methods are synchronized on the service and share player, playlist,
 * volume, position and equalizerPreset; onCreate must run before any of them, because it builds
 * the playlist and equalizer they read.
 */
package ch.zenmetec.canora.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.MediaItemLoader;
import ch.zenmetec.canora.data.model.audio.DataSourceAudio;
import ch.zenmetec.canora.data.model.audio.FileAudio;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;
import ch.zenmetec.canora.service.player.SongPlayer;
import ch.zenmetec.canora.service.player.impl.SongPlayerImpl;
import ch.zenmetec.canora.service.state.PlaybackState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Bound clients reach this instance through LocalBinder. Broadcast actions drive the same methods
 * through the receiver registered in onCreate.
 */
public class MediaPlayerService extends Service {
    //***INTERNAL***//
    private final IBinder binder = new LocalBinder(); //binder
    private SongPlayer player; //music player
    private PlaylistQueue playlist; //song queue
    private BroadcastReceiver receiver; //notification stuff
    private NotificationFactory notificationFactory; //notification stuff
    /**
     * Records whether startForeground has been called, so updateNotification calls startForeground
     * or stopForeground only when play state actually changes.
     */
    private Boolean foreground = false; //notification stuff
    /**
     * onCreate sets this to 0, so a freshly loaded player stays silent until setVolume stores a
     * higher value.
     */
    private float volume; //volume of player(used when initting player)
    /**
     * Written by seekTo and pausePlayback and read by resumePlayback; a value above 0 makes resume
     * seek before starting.
     */
    private long position; //position in current song(used when initting player)
    private EqualizerManager equalizer; //equalizer manager
    /**
     * Stays null until setEqualizerPreset runs; while it is null, loadSong applies no preset.
     */
    private EqualizerPreset equalizerPreset; //current equalizer preset

    //***ON PLAYER EVENTS***//
    private void onPlayerCompletedFromStart(SongPlayer player) {
        // Completion listener set by resumePlayback when it started from position 0. It follows
        // repeat like onPlayerCompletedAfterSeek.
        onPlayerCompletedAfterSeek(player);
    }

    /**
     * Receives the player that finished. With repeat off, playNext loads the following song into a
     * new player; with repeat on, the same player is rewound and replayed.
     */
    private void onPlayerCompletedAfterSeek(SongPlayer player) {
        if (!playlist.repeat) {
            playNext();
        } else {
            player.seekTo(0);
            player.start();
        }
        // Runs in both branches, so listeners hear of a new song even when repeat replays the same
        // one.
        broadcastNewSong();
        updateNotification();
    }

    /**
     * Default completion listener set in loadSong. It follows repeat like onPlayerCompletedAfterSeek.
     */
    private void onPlayerCompleted(SongPlayer player) {
        onPlayerCompletedAfterSeek(player);
    }

    //***SET PLAYER***//
    @TargetApi(23)
    private synchronized boolean loadSong(MediaItem toLoad) {
        // The old player is stopped only if it is playing, then reset and released. An
        // IllegalStateException from a player in a bad state is logged, so a new player still
        // replaces it.
        if (this.player != null) {
            try {
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                this.player.reset();
                this.player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        //CREATE DS
        if (toLoad instanceof DataSourceAudio) {
            MediaDataSource dataSource = ((DataSourceAudio) toLoad).dataSource;
            this.player = new SongPlayerImpl();
            try {
                this.player.setDataSource(dataSource);
                this.player.prepare();
                this.player.start();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (toLoad instanceof FileAudio) {
            FileAudio fileAudio = (FileAudio) toLoad;
            final String path = fileAudio.file.getAbsolutePath();

            String withPrefix;
            if (!path.startsWith("file://")) {
                withPrefix = "file://".concat(path);
            } else {
                withPrefix = path;
            }

            this.player = new SongPlayerImpl();
            try {
                this.player.setDataSource(withPrefix);
                this.player.prepare();
                this.player.start();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else if (toLoad instanceof LocalMediaItem) {
            LocalMediaItem localItem = (LocalMediaItem) toLoad;
            //CREATE DS
            this.player = new SongPlayerImpl();
            try {
                // The item's stored uri string is parsed, and this service is passed as the
                // Context that resolves it.
                this.player.setDataSource(this, Uri.parse(localItem.uri));
                this.player.prepare();
                this.player.start();
                // The track's embedded picture becomes its cover; a track without one keeps null.
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The retriever opens the same uri separately from the player and is released in
                // finally even if reading the picture throws.
                try {
                    retriever.setDataSource(this, Uri.parse(localItem.uri));
                    final byte[] picture = retriever.getEmbeddedPicture();
                    localItem.setCover(picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length));
                } finally {
                    retriever.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // By this point the previous player has already been released, so an unsupported type
            // leaves no usable player behind.
            throw new RuntimeException("Unrecognized audio type.");
        }

        //SHOULD BE AVAILABLE AT THIS POINT
        if (this.player != null) {
            // Each load creates a fresh player, so the stored volume has to be applied again.
            this.player.setVolume(this.volume, this.volume);
            // Sets the default completion handler; resumePlayback later swaps it for its own
            // handlers.
            this.player.setOnCompletionListener(player -> this.onPlayerCompleted(player));
            if (this.equalizerPreset != null) {
                // An Equalizer is bound to one audio session and the new player has its own
                // session id, so the stored preset is reapplied here.
                equalizer.applyPreset(this.player.getAudioSessionId(), this.equalizerPreset);
            }
            return true;
        } else {
            return false;
        }
    }

    //***NOTIFICATION***//
    @TargetApi(24)
    private synchronized void updateNotification() {
        // When no factory is set, the notification step is skipped, but the foreground handling
        // below still runs.
        if (notificationFactory != null) {
            Notification notification = notificationFactory
                    .createNotification(this, getPlaybackState());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created again on every update; on API 26 and above a notification
            // without a channel is not shown. Sound is turned off and importance is low so updates
            // make no noise.
            if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
                //Create Notification Channel as Android O and higher will not notify without one set
                NotificationChannel channel = new NotificationChannel("CANORA_0_NOSOUND", "Canora Notification Channel", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager != null) {
                // The same id 71829 is used by startForeground and cancelNotification, so all
                // three act on one notification.
                notificationManager.notify(71829, notification);
            }
        }

        // Foreground status follows play state: starting to play promotes the service, and pausing
        // or stopping demotes it. stopForeground(false) keeps the notification visible.
        if (getPlaybackState().isPlaying) {
            if(!this.foreground) {
                // A second notification is built from the current state for startForeground.
                this.startForeground(71829, notificationFactory.createNotification(this, getPlaybackState()));
            }
            this.foreground = true;
        } else {
            if(this.foreground) {
                this.stopForeground(false);
            }
            this.foreground = false;
        }
    }

    /**
     * Removes the notification with the shared id 71829. onDestroy and the QUIT action use it.
     */
    private synchronized void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(71829);
        }
    }

    /**
     * Maps each action to a service method, then refreshes the notification and sends the matching
     * broadcast. Song changes send NEWSONG; play state changes send PLAYING, PAUSED or STOPPED.
     */
    private synchronized void registerControlReceiver() {
        //CREATE RECEIVER
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored, and so is any action that has no case
                // below.
                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "ch.zenmetec.canora.TOGGLE":
                            togglePlayback();
                            updateNotification();
                            broadcastPlayState();
                            break;
                        case "ch.zenmetec.canora.NEXT":
                            playNext();
                            updateNotification();
                            broadcastNewSong();
                            break;
                        case "ch.zenmetec.canora.PREV":
                            playPrevious();
                            updateNotification();
                            broadcastNewSong();
                            break;
                        case "ch.zenmetec.canora.QUIT":
                            // EXIT is broadcast before the service stops itself, so listening
                            // components learn of the shutdown first.
                            sendAction("ch.zenmetec.canora.EXIT");
                            cancelNotification();
                            stopSelf();
                            break;
                        case "ch.zenmetec.canora.PAUSE":
                        // The system's becoming-noisy broadcast, sent for example when headphones
                        // are unplugged, shares the pause branch.
                        case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                            pausePlayback();
                            updateNotification();
                            broadcastPlayState();
                            break;
                        case "ch.zenmetec.canora.RESUME":
                            resumePlayback();
                            updateNotification();
                            broadcastPlayState();
                            break;
                        case "ch.zenmetec.canora.STOP":
                            stopPlayback();
                            updateNotification();
                            broadcastPlayState();
                            break;
                    }
                }
            }
        };
        //REGISTER RECEIVER
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.zenmetec.canora.TOGGLE");
        filter.addAction("ch.zenmetec.canora.NEXT");
        filter.addAction("ch.zenmetec.canora.PREV");
        filter.addAction("ch.zenmetec.canora.QUIT");
        filter.addAction("ch.zenmetec.canora.PAUSE");
        filter.addAction("ch.zenmetec.canora.RESUME");
        filter.addAction("ch.zenmetec.canora.STOP");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The receiver stays registered for the life of the service; onDestroy unregisters it.
        registerReceiver(this.receiver, filter);
    }

    /**
     * Sends the new song's length and current position in milliseconds under the keys "dur" and
     * "pos". Nothing is sent while there is no player.
     */
    private synchronized void broadcastNewSong() {
        try {
            if (this.player != null) {
                Intent newSong = new Intent("ch.zenmetec.canora.NEWSONG");
                Bundle args = new Bundle();
                args.putLong("dur", this.player.getDuration());
                args.putLong("pos", this.player.getCurrentPosition());
                newSong.putExtras(args);
                sendBroadcast(newSong);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private synchronized void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Three outcomes: a player that is playing sends PLAYING, a player that is not playing sends
     * PAUSED, and no player sends STOPPED.
     */
    private synchronized void broadcastPlayState() {
        try {
            if (this.player != null && this.player.isPlaying()) {
                sendAction("ch.zenmetec.canora.PLAYING");
            } else if (this.player != null) {
                sendAction("ch.zenmetec.canora.PAUSED");
            } else {
                sendAction("ch.zenmetec.canora.STOPPED");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //*** MediaPlayerService PUBLIC API ***//

    /**
     * Used to set whether songs should be repeated
     *
     * @param shouldRepeat Whether songs should be repeated.
     * @return Whether songs should be repeated
     */
    public final synchronized boolean setRepeat(boolean shouldRepeat) {
        // The argument is returned as given; the queue is not read back.
        this.playlist.setRepeat(shouldRepeat);
        return shouldRepeat;
    }

    /**
     * Used to set whether songs should be played in a shuffled order
     *
     * @param shouldShuffle Whether songs should be played in a shuffled order.
     * @return Whether songs should be in a shuffled order
     */
    public final synchronized boolean setShuffle(boolean shouldShuffle) {
        this.playlist.setShuffle(shouldShuffle);
        return shouldShuffle;
    }

    /**
     * Used to toggle whether songs should be repeated
     *
     * @return Whether songs should be repeated
     */
    public final synchronized boolean toggleRepeat() {
        // Reads the queue's repeat field, flips it through the setter and returns the field's new
        // value.
        this.playlist.setRepeat(!this.playlist.repeat);
        return this.playlist.repeat;
    }

    /**
     * Used to toggle whether songs should be played in in a shuffled order
     *
     * @return Whether songs should be played in a shuffled order
     */
    public final synchronized boolean toggleShuffle() {
        this.playlist.setShuffle(!this.playlist.shuffle);
        return this.playlist.shuffle;
    }

    /**
     * Used to suggest playing of next song, may do nothing depending on Configuration
     */
    public final synchronized int playNext() {
        // Picks the next item in priority order. First come items queued by playPrevious, then a
        // random pick from the shuffle pool, then the next index in the list. Returns 0 when a
        // song loaded, and 1 when the playlist is null or empty or loading failed.
        PlaylistQueue queue = this.playlist;
        MediaItem media;
        if (queue.songs != null && queue.songs.size() != 0) {
            if (queue.current != null) {
                // The song being left goes to history so that playPrevious can return to it.
                queue.history.push(queue.current);
            }
            if (queue.upcoming.size() > 0) {
                queue.current = queue.upcoming.pop();
                queue.index = queue.findIndex(queue.current.getId());
            } else if (queue.shuffle) {
                //refill the pool once every song has been played
                if (queue.shufflePool.size() <= 0) {
                    // When every song in the pool has been drawn, the pool is refilled from the
                    // whole playlist.
                    queue.shufflePool = new ArrayList<>(queue.songs);
                }
                // The chosen entry is removed from the pool, so with 3 songs, three shuffled picks
                // each return a different song before the fourth pick refills the pool.
                int next = new Random().nextInt(queue.shufflePool.size());
                queue.current = queue.shufflePool.get(next);
                queue.shufflePool.remove(next);
                queue.index = queue.findIndex(queue.current.getId());
            } else {
                // Sequential mode keeps the pool full, so switching shuffle on later draws from
                // the whole list.
                queue.shufflePool = new ArrayList<>(queue.songs);
                // Advances with wrap-around. With 3 songs, index 0 becomes 1 and index 2 becomes
                // 0; index -1, as left by setPlaylist, becomes 0; a one-song list always stays at
                // 0.
                if (queue.songs.size() > 1 && queue.index < queue.songs.size() - 1) {
                    queue.index++;
                } else {
                    queue.index = 0;
                }
                queue.current = queue.songs.get(queue.index);
            }
            media = queue.current;
        } else {
            media = null;
        }
        if (media != null) {
            if (loadSong(media)) {
                this.updateNotification();
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Used to suggest playing of previous song, may do nothing depending on Configuration
     */
    public final synchronized int playPrevious() {
        // Walks back through history, and the song being left is queued in upcoming so that
        // playNext returns to it. Returns 0 or 1 like playNext.
        PlaylistQueue queue = this.playlist;
        MediaItem media;
        if (queue.songs != null && queue.songs.size() != 0) {
            if (queue.current != null) {
                // What MediaItemLoader.copy returns for current is pushed onto upcoming, so the
                // next playNext plays it before any new pick.
                queue.upcoming.push(MediaItemLoader.copy(queue.current));
            }
            if (queue.history.size() > 0) {
                MediaItem previous = queue.history.pop();
                boolean found = false;
                for (int i = 0; i < queue.songs.size(); i++) {
                    // The history entry is found in the playlist with equals; if it is no longer
                    // there, playback falls back to index 0.
                    if (queue.songs.get(i).equals(previous)) {
                        queue.index = i;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    queue.index = 0;
                }
            } else {
                //step back one song, wrapping to the end of the playlist
                queue.index = (queue.songs.size() > 1 && queue.index > 0 ? queue.index : queue.songs.size()) - 1;
            }
            queue.current = queue.songs.get(queue.index);
            media = queue.current;
        } else {
            media = null;
        }
        if (media != null) {
            if (loadSong(media)) {
                this.updateNotification();
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Seeks to a position in the current song.
     */
    public final synchronized int seekTo(long positionMS) {
        try {
            // A position past the current item's duration is ignored. An accepted position is also
            // stored so that a later resume seeks there. Always returns 0.
            if (this.player != null && positionMS <= playlist.current.getDuration()) {
                this.position = positionMS;
                this.player.seekTo(positionMS);
                this.updateNotification();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Used to set a custom volume, must be between 0 and 1.
     */
    public final synchronized void setVolume(float volumeLevel) {
        // Only the upper bound is checked; a value above 1 is dropped and the stored volume stays
        // the same. A value accepted with no player is stored and applied by the next loadSong.
        if (volumeLevel <= 1) {
            this.volume = volumeLevel;

            try {
                if (this.player != null) {
                    this.player.setVolume(volumeLevel, volumeLevel);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sets the playlist of the service, does not start/stop player
     */
    public final synchronized int setPlaylist(List<MediaItem> list) {
        // An equal list, compared element by element, changes nothing. Otherwise index becomes -1
        // unless the current song is found in the new list, as in current equal to list[2] giving
        // index 2; current is then replaced by the list's own element. History and upcoming are
        // left as they are.
        if (this.playlist.songs == null || !this.playlist.songs.equals(list)) {
            PlaylistQueue queue = this.playlist;
            queue.index = -1;
            if (queue.current != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(queue.current)) {
                        queue.index = i;
                        queue.current = list.get(i);
                        break;
                    }
                }
            }
            queue.songs = list;
            // The pool is rebuilt from the new list without the current song, so shuffle does not
            // draw it again at once.
            queue.shufflePool = new ArrayList<>(queue.songs);
            if (queue.current != null) {
                queue.shufflePool.remove(queue.current);
            }
            this.updateNotification();
        }
        return 0;
    }

    /**
     * Sets the notification factory
     */
    public final synchronized void setNotificationFactory(NotificationFactory notificationFactory) {
        // The old notification is cancelled before the factory is swapped, so the new factory's
        // notification replaces it.
        this.cancelNotification();
        this.notificationFactory = notificationFactory;
        this.updateNotification();
    }

    /**
     * Sets the index in the playlist to play
     */
    public final synchronized int playById(int id) {
        // Jumping directly drops the songs queued by playPrevious, and the song being left goes to
        // history. id goes through findIndex rather than being used as the list position. Returns 0
        // or 1 like playNext.
        PlaylistQueue queue = this.playlist;
        MediaItem item;
        if (queue.songs != null && queue.songs.size() != 0) {
            if (queue.current != null) {
                // The song being left goes to history, and upcoming is cleared, so songs queued by
                // playPrevious are dropped.
                queue.history.push(queue.current);
            }
            queue.upcoming.clear();
            queue.index = queue.findIndex(id);
            queue.current = queue.songs.get(queue.index);
            item = queue.current;
        } else {
            item = null;
        }
        if (item != null) {
            if (this.loadSong(item)) {
                this.updateNotification();
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Get the playback state
     */
    public final synchronized PlaybackState getPlaybackState() {
        try {
            if (this.player != null) {
                // Position comes from the live player. With no player, or when the player throws
                // IllegalStateException, the state reports not playing at position 0.
                return new PlaybackState(this.playlist.current, this.player.isPlaying(), this.playlist.repeat, this.playlist.shuffle, this.volume, this.player.getCurrentPosition());
            } else {
                return new PlaybackState(this.playlist.current, false, this.playlist.repeat, this.playlist.shuffle, this.volume, 0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return new PlaybackState(this.playlist.current, false, this.playlist.repeat, this.playlist.shuffle, this.volume, 0);
    }

    /**
     * Used to pause the current playback
     */
    public final synchronized boolean pausePlayback() {
        try {
            if (this.player != null) {
                // The paused position is saved so that resumePlayback can seek back to it.
                this.player.pause();
                this.position = this.player.getCurrentPosition();
            }
            this.updateNotification();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Returns false whether or not a player existed; togglePlayback passes this value on.
        return false;
    }

    /**
     * Used to resume the current playback
     */
    public final synchronized boolean resumePlayback() {
        try {
            if (this.player != null) {
                // A saved position above 0 is sought before starting. Both branches install a
                // completion handler that follows the repeat setting and reapply the stored
                // volume.
                if (this.position > 0) {
                    this.player.seekTo(this.position);
                    this.player.start();
                    this.player.setOnCompletionListener(player -> this.onPlayerCompletedAfterSeek(player));
                    this.setVolume(this.volume);
                } else {
                    this.player.start();
                    this.player.setOnCompletionListener(player -> this.onPlayerCompletedFromStart(player));
                    this.setVolume(this.volume);
                }
                this.updateNotification();
                // true only when a player existed and started without an IllegalStateException.
                return true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used to stop the current playback
     */
    public final synchronized void stopPlayback() {
        // The player is dropped, so resume and toggle do nothing until playNext, playPrevious or
        // playById loads a song.
        try {
            if (this.player != null) {
                // The player is released and cleared, so the update below drops foreground status
                // and broadcastPlayState reports STOPPED.
                this.player.stop();
                this.player.release();
                this.player = null;
                this.updateNotification();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the play state
     */
    public final synchronized boolean togglePlayback() {
        try {
            if (this.player != null) {
                // Pauses when playing and resumes otherwise, returning the result of whichever
                // method ran; with no player it returns false.
                if (this.player.isPlaying()) {
                    return this.pausePlayback();
                } else {
                    return this.resumePlayback();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the available equalizer presets
     */
    public final synchronized List<EqualizerPreset> getEqualizerPresets() {
        if (this.equalizer != null) {
            // Returns a new list built from the manager's presets, so adding or removing entries
            // does not change the manager's list.
            return new ArrayList<>(this.equalizer.presets);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Set the service equalizer preset
     *
     * @param preset The preset to set
     * @return Always 0
     */
    public final synchronized int setEqualizerPreset(EqualizerPreset preset) {
        // The preset is stored even with no player, so the next loadSong applies it. applyPreset
        // catches its own failures; the catch here covers reading the session id.
        this.equalizerPreset = preset;
        try {
            if (this.equalizer != null && this.player != null) {
                this.equalizer.applyPreset(this.player.getAudioSessionId(), preset);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }


    //*** INTERNAL SERVICE LOGIC ***//

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients reach this one service instance.
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent i, int f, int startId) {
        // Tells the system not to recreate the service after it kills it; playback then resumes
        // only when a client starts or binds it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        //INITIALIZATION
        this.volume = 0;
        this.position = 0;
        // The playlist is built before the receiver and the first notification, because
        // updateNotification reads it through getPlaybackState.
        this.playlist = new PlaylistQueue();
        // EqualizerManager reads the device's preset list using a temporary MediaPlayer.
        this.equalizer = new EqualizerManager();
        this.notificationFactory = new ServiceConfig(R.style.AppTheme_Default);
        // Registered here and unregistered in onDestroy.
        this.registerControlReceiver();
        // Nothing is playing yet, so this shows the notification without making the service
        // foreground.
        this.updateNotification();
    }

    @Override
    public void onTaskRemoved(Intent i) {
        // Removing the app's task runs the full cleanup at once. Because the player and receiver
        // fields are nulled, a later system onDestroy skips those steps.
        this.onDestroy();
    }

    @Override
    public void onDestroy() {
        //RELEASE CURRENT PLAYER
        try {
            // Each cleanup step has its own try, so a failure in one does not skip the ones after
            // it.
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //UNREGISTER KEYEVENTRECEIVER
        try {
            if (this.receiver != null) {
                this.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //CANCEL NOTIFICATION
        try {
            this.cancelNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clients receive this binder from onBind and call getService to use the service's public
     * methods directly.
     */
    public final class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

}
