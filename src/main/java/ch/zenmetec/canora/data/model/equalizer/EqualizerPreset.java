/*
 * A mutable pair of a preset name and the equalizer's index for it; the empty constructor leaves
 * name null.
 */
package ch.zenmetec.canora.data.model.equalizer;

/**
 * One of the device equalizer's presets, by its index.
 */
public final class EqualizerPreset {
    public String name;
    public int id;

    public EqualizerPreset() {
    }

    public EqualizerPreset(final String name, final int id) {
        this.name = name;
        this.id = id;
    }
}
