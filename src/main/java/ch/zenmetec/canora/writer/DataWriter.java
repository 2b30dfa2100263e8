package ch.zenmetec.canora.writer;

import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.settings.SettingsMap;

import java.io.OutputStream;

/**
 * Writes the Playlists and SettingsMap to a given OutputStream.
 */
public interface DataWriter {
  /**
   * DataWriterImpl returns 0 on success and 1 on failure. A null argument throws.
   */
  int write(final OutputStream stream, final PlaylistCollection data);

  int write(final OutputStream stream, final SettingsMap data);
}
