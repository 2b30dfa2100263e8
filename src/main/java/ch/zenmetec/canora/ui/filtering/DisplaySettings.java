/*
 * Plain mutable holder read by SortUtils.sortTracks; all three codes start at 0.
 */
package ch.zenmetec.canora.ui.filtering;

/**
 * How tracks are sorted: sortField is the field (0 title, 1 artist), sortOrder the direction
 * (1 downwards, 0 upwards), sortMethod the technique (0 alphabetic, 1 numeric).
 */
public final class DisplaySettings {
    public int sortField;
    public int sortOrder;
    public int sortMethod;
}
