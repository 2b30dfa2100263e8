/*
 * The two storage modes that a Playlist records in its mode field.
 */
package ch.zenmetec.canora.model.theme;

public enum StorageMode {
  MODE_FILE,
  MODE_BYTES
}
