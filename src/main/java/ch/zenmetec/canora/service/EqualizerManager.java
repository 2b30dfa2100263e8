package ch.zenmetec.canora.service;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to manage the equalizer
 */
public final class EqualizerManager {
    /**
     * Package-visible so the service can copy it in getEqualizerPresets.
     */
    final List<EqualizerPreset> presets;
    private Equalizer equalizer;

    /**
     * A throwaway MediaPlayer supplies an audio session only so the device's preset names can be
     * read when the manager is built.
     */
    public EqualizerManager() {
        //INIT ANDROID EQ
        final MediaPlayer probe = new MediaPlayer();
        this.equalizer = new Equalizer(0, probe.getAudioSessionId());

        //INIT PRESETS
        short presetAmt = this.equalizer.getNumberOfPresets();
        this.presets = new ArrayList<>();

        for (int i = 0; i < presetAmt; i++) {
            EqualizerPreset toAdd = new EqualizerPreset();
            toAdd.name = this.equalizer.getPresetName((short) (i));
            toAdd.id = i;
            this.presets.add(toAdd);
        }
        probe.release();
    }

    /**
     * Apply a preset to an audio session
     *
     * @param audioSessionID The audio session to apply to
     * @param preset         The preset to apply
     */
    public final void applyPreset(int audioSessionID, EqualizerPreset preset) {
        //SET EQ TO AUDIO SESSION
        try {
            // A new Equalizer is built on every call because each one is tied to a single session;
            // the previous one is released first. Failures are logged so a missing effect does not
            // stop playback.
            this.equalizer.release();
            this.equalizer = new Equalizer(0, audioSessionID);
            this.equalizer.setEnabled(true);
            this.equalizer.usePreset((short) preset.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
