/*
 * Runs three fixed tracks, with mixed-case titles and distinct artists, albums and genres, through
 * SortUtils with sort technique 1 and SearchFilter with search codes 5 and 6.
 */
package ch.zenmetec.canora.ui.filtering;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.audio.LocalMediaItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** The sort technique and search codes that the screen tests do not take. */
public class FilterRulesTest {
    private static final List<MediaItem> TRACKS = Arrays.asList(track(1, "Track 10", "zed", "Roads", "Folk"),
            track(2, "track 2", "Alder", "Night", "Ambient"), track(3, "Track 1", "mike", "Stone", "Rock"));

    private static MediaItem track(final int id, final String title, final String artist, final String album, final String genre) {
        return new LocalMediaItem(id, "content://media/" + id, title, artist, album, Arrays.asList(genre), 1000);
    }

    private static String titles(final List<MediaItem> tracks) {
        return tracks.stream().map(MediaItem::getTitle).collect(Collectors.toList()).toString();
    }

    private static String sort(final int field, final int direction, final int technique) {
        final DisplaySettings s = new DisplaySettings();
        s.sortField = field;
        s.sortOrder = direction;
        s.sortMethod = technique;
        return titles(SortUtils.sortTracks(TRACKS, s));
    }

    @Test
    public void numericTechniqueOrdersDigitRunsByValue() {
        // Field 0 is the title, direction 1 and technique 1. Digit runs compare as numbers, 1 < 2
        // < 10, and "track 2" lands between the two "Track" titles, so letter case does not split
        // them here.
        assertEquals("[Track 1, track 2, Track 10]", sort(0, 1, 1));
    }

    private static String search(final int field, final String query) {
        final SearchSettings s = new SearchSettings();
        s.searchField = field;
        s.query = query;
        return titles(SearchFilter.filterTracks(TRACKS, s));
    }

    @Test
    public void titleOrArtistAndAnyFieldSearchCodes() {
        // Code 5 matches title or artist ignoring case: "D" hits the artists zed and Alder, but
        // not mike or any title.
        assertEquals("[Track 10, track 2]", search(5, "D"));
        // "o" appears in no title or artist, so code 5 finds nothing, even though the albums Roads
        // and Stone contain it.
        assertEquals("[]", search(5, "o"));
        // Code 6 searches every field, so "o" in Roads/Folk and Stone/Rock matches, while
        // Night/Ambient does not.
        assertEquals("[Track 10, Track 1]", search(6, "o"));
        // The lower-case query still matches the genre Ambient, so this search ignores case too.
        assertEquals("[track 2]", search(6, "ambient"));
    }
}
