/*
 * Plain holder read by SearchFilter; query starts null and must be set before filtering.
 */
package ch.zenmetec.canora.ui.filtering;

/**
 * What a search looks for: searchField is the field (0 title, 1 artist, 5 title or artist, 6 any),
 * query the text.
 */
public final class SearchSettings {
    public int searchField;
    public String query;
}
