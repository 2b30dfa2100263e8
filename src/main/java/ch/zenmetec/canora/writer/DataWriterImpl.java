/*
 * Serializes a playlist collection or a settings map with an ObjectSerializer and writes the bytes
 * to a stream the caller provides. It returns 0 on success and 1 when any exception was caught.
 */
package ch.zenmetec.canora.writer;

import ch.zenmetec.canora.model.PlaylistCollection;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.util.serialization.ObjectSerializer;

import java.io.OutputStream;

public final class DataWriterImpl implements DataWriter {

  private final ObjectSerializer serializer;

  public DataWriterImpl(final ObjectSerializer serializer) {
    this.serializer = serializer;
  }

  @Override
  public final int write(final OutputStream stream, final PlaylistCollection col) {
    // Null arguments throw before anything is serialized. The stream is neither flushed nor closed
    // here, so the caller keeps ownership of it.
    if (stream == null || col == null) {
      throw new IllegalArgumentException();
    }
    try {
      final byte[] bytes = this.serializer.serialize(col);
      stream.write(bytes);
      return 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception from serialize or write was printed.
    return 1;
  }

  @Override
  public final int write(final OutputStream stream, final SettingsMap cfg) {
    // Same contract as the playlist overload: null arguments throw, 0 means written, and 1 means a
    // caught failure.
    if (stream == null || cfg == null) {
      throw new IllegalArgumentException();
    }
    try {
      final byte[] bytes = this.serializer.serialize(cfg);
      stream.write(bytes);
      return 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 1;
  }

}
