package ch.zenmetec.canora;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.library.LoadCallback;
import ch.zenmetec.canora.model.theme.Playlist;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class LibraryTest extends AppTestBase {

    private static String show(final Playlist p) {
        return p.id + " " + p.name + ": " + p.tracks.stream().map(MediaItem::getTitle).collect(Collectors.joining(", "));
    }

    @Test
    public void loaderGroupsArtistsAlbumsGenresWithIdAsIndex() throws Exception {
        final DataProvider store = MainApplication.getInstance().themeStore;
        final AtomicBoolean done = new AtomicBoolean();
        store.reloadLibrary(new LoadCallback() {
            @Override public void onDone() { done.set(true); }
            @Override public void onProgress(final int progress) { }
            @Override public void onMessage(final String message) { }
        });
        waitFor(done::get);
        final String[] expected = {
                "[0 Alder: Morning Light, River Song, 1 Birch: Night Drive]",
                "[0 First Steps: Morning Light, 1 Water: Night Drive, River Song]",
                "[0 Ambient: Morning Light, Night Drive, 1 Folk: River Song]"};
        for (int kind = 2; kind <= 4; kind++) {
            final List<String> groups = new ArrayList<>();
            for (final Playlist group : store.getPlaylists(kind)) {
                groups.add(show(group));
                assertEquals(show(group), show(store.getAudio(kind, group.id)));
            }
            assertEquals(expected[kind - 2], groups.toString());
        }
    }
}
