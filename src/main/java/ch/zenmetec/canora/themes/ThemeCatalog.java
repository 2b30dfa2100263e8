package ch.zenmetec.canora.themes;

import androidx.c.h;

public final class ThemeCatalog {
    //definitions of the available themes, keyed by their index
    public static final h<ThemeDefinition> THEMES = new h<ThemeDefinition>(){{
        b(0, new ThemeDefinition("MarineBlue"));

        b(1, new ThemeDefinition("Camo"));

        b(2, new ThemeDefinition("Neon"));
    }};
}
