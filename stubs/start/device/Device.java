/*
 * Presents a folder of audio files as device media: scans them into the MediaStore provider,
 * registers each track's duration with the shadow player, grants storage permissions without a
 * prompt, and binds MediaPlayerService to a locally created instance.
 */
package device;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import ch.zenmetec.canora.service.MediaPlayerService;

import device.mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the start and the tests, and no more: the MediaStore over a folder of
 * audio files, the media info the player reads from them, the storage permissions the user grants
 * at the prompt, and the system's binding of MediaPlayerService.
 */
public final class Device {

    private Device() {
    }

    public static MediaStoreProvider setUp(final File mediaFolder) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        mediaStore.scanFolder(mediaFolder);
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (rows.moveToNext()) {
                final Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.getString(0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                        new ShadowMediaPlayer.MediaInfo(rows.getInt(1), 0));
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent(app, MediaPlayerService.class)));
        return mediaStore;
    }
}
