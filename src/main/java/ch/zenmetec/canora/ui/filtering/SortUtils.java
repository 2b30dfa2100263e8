/*
 * Defines two string orders, case-insensitive alphabetic and natural numeric, both putting nulls
 * first. They order playlists by name and tracks by title or artist. sortTracks picks the key and
 * the order from DisplaySettings and sorts a copy of the list.
 */
package ch.zenmetec.canora.ui.filtering;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.model.theme.Playlist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting of playlists and tracks by the codes of DisplaySettings.
 */
public final class SortUtils {

    private static final Comparator<String> ALPHABETIC = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    /**
     * Compares digit runs by their value, so "Track 2" comes before "Track 10".
     */
    private static final Comparator<String> NUMERIC = Comparator.nullsFirst((a, b) -> {
        // Walks both strings side by side; where both sit on a digit, the full digit runs are
        // compared as BigIntegers, so runs of any length can't overflow, and other chars compare
        // case-insensitively one at a time.
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            final char x = a.charAt(i), y = b.charAt(j);
            if (Character.isDigit(x) && Character.isDigit(y)) {
                int ei = i, ej = j;
                while (ei < a.length() && Character.isDigit(a.charAt(ei))) ei++;
                while (ej < b.length() && Character.isDigit(b.charAt(ej))) ej++;
                // Runs of equal value but different length, such as "02" and "2", compare equal
                // here, and the walk goes on after them.
                final int c = new java.math.BigInteger(a.substring(i, ei)).compareTo(new java.math.BigInteger(b.substring(j, ej)));
                if (c != 0) return c;
                i = ei;
                j = ej;
            } else {
                final int c = Character.compare(Character.toLowerCase(x), Character.toLowerCase(y));
                if (c != 0) return c;
                i++;
                j++;
            }
        }
        // Everything compared was equal, so the string with fewer chars left sorts first: "ab"
        // against "abc" gives 0 - 1 = -1.
        return (a.length() - i) - (b.length() - j);
    });

    /**
     * Orders playlists alphabetically by name.
     */
    public static final class SortComparator implements Comparator<Playlist> {
        @Override
        public int compare(final Playlist a, final Playlist b) {
            // Playlists with a null name come first.
            return ALPHABETIC.compare(a.name, b.name);
        }
    }

    /**
     * Returns a new list: sorted by title or artist, downwards (1) or upwards (0); any other
     * sortOrder keeps the order.
     */
    public static List<MediaItem> sortTracks(final List<MediaItem> tracks, final DisplaySettings settings) {
        final List<MediaItem> sorted = new ArrayList<>(tracks);
        // The key is the artist for sortField 1 and the title for any other value; sortMethod 1
        // picks NUMERIC and any other value ALPHABETIC.
        Comparator<MediaItem> c = Comparator.comparing(
                s -> settings.sortField == 1 ? s.getArtist() : s.getTitle(), settings.sortMethod == 1 ? NUMERIC : ALPHABETIC);
        // Reversing also reverses nullsFirst, so with sortOrder 0 the titles A, null, C come out
        // as C, A, null.
        if (settings.sortOrder == 0) c = c.reversed();
        // List.sort is stable, so tracks with equal keys keep their input order; for any other
        // sortOrder the copy is returned unsorted.
        if (settings.sortOrder == 0 || settings.sortOrder == 1) sorted.sort(c);
        return sorted;
    }
}
