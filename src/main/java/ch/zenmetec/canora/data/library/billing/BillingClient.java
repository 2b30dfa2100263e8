/*
 * Reads the device's MediaStore audio table into LocalMediaItem tracks and groups a track list
 * into album, artist and genre playlists. loadTracks queries through the gateway, builds one track
 * per row and stores the array in the cache; the cache also answers when the query yields no
 * cursor. Grouping is left to the scheduler's arrange, which is given a function mapping each
 * track to its group keys.
 */
package ch.zenmetec.canora.data.library.billing;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import ch.zenmetec.canora.core.data.repository.ThemeRepository;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;
import ch.zenmetec.canora.model.theme.Playlist;
import ch.zenmetec.canora.util.ClientCache;
import ch.zenmetec.canora.util.media.Clock;
import ch.zenmetec.canora.util.media.ContentGateway;
import ch.zenmetec.canora.util.media.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library loader: reads the tracks of the device's MediaStore audio table and groups them
 * into album, artist and genre playlists.
 */
public final class BillingClient implements ThemeRepository {
    /**
     * The column order fixes the cursor indexes used in loadTracks (0 id, 1 title, 2 artist, 3
     * album, 4 genre, 5 duration), so changing one means changing the other.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.GENRE,
            MediaStore.Audio.Media.DURATION};

    private final ClientCache cache;
    private final ContentGateway gateway;
    private final Clock clock;
    private final Scheduler scheduler;

    public BillingClient(final Context context, final ClientCache cache, final ContentGateway gateway,
                         final Clock clock, final Scheduler scheduler) {
        this.cache = cache;
        this.gateway = gateway;
        this.clock = clock;
        this.scheduler = scheduler;
    }

    /**
     * Every row of the audio table as a track played through its content uri. When the MediaStore
     * can't be read, the tracks of the last load.
     */
    @Override
    public MediaItem[] loadTracks() {
        final Cursor cursor = gateway.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS);
        // A null cursor means the query could not run, and the cached array is returned in place
        // of fresh rows.
        if (cursor == null) {
            return cache.get();
        }

        final List<MediaItem> tracks = new ArrayList<>();
        // try-with-resources closes the cursor even if building a track throws.
        try (cursor) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                final String genre = cursor.getString(4);
                // The long row id is cast to int for the item id, while the full long builds the
                // content uri; for example, id 42 gives the external audio uri with /42 appended.
                tracks.add(new LocalMediaItem((int) id,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString(),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        genre == null ? Collections.emptyList() : Collections.singletonList(genre),
                        cursor.getLong(5)));
            }
        }
        // The array is stored first and then read back, so both branches return whatever the cache
        // hands out.
        cache.put(tracks.toArray(new MediaItem[0]));
        return cache.get();
    }

    @Override
    public Playlist[] loadAlbums(final List<MediaItem> tracks) {
        // Each track gets exactly one album key, even when its album is null; artists work the
        // same way.
        return scheduler.arrange(tracks, track -> Collections.singletonList(track.getAlbum()));
    }

    @Override
    public Playlist[] loadArtists(final List<MediaItem> tracks) {
        return scheduler.arrange(tracks, track -> Collections.singletonList(track.getArtist()));
    }

    @Override
    public Playlist[] loadGenres(final List<MediaItem> tracks) {
        // A track's genre list is passed as it is and may be empty or hold several genres.
        return scheduler.arrange(tracks, MediaItem::getGenres);
    }
}
