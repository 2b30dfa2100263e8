package ch.zenmetec.canora.themes;

import androidx.collection.SparseArrayCompat;

public final class ThemeCatalog {
    //definitions of the available themes, keyed by their index
    public static final SparseArrayCompat<ThemeDefinition> THEMES = new SparseArrayCompat<ThemeDefinition>(){{
        put(0, new ThemeDefinition("MarineBlue"));

        put(1, new ThemeDefinition("Camo"));

        put(2, new ThemeDefinition("Neon"));
    }};
}
