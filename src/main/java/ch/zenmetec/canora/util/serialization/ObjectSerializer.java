/*
 * The contract for turning objects into bytes and back. Bytes written by serialize are read with
 * deserialize from the same implementation.
 */
package ch.zenmetec.canora.util.serialization;

import java.io.IOException;

/**
 * Turns objects into bytes and back.
 */
public interface ObjectSerializer {
    byte[] serialize(Object object) throws IOException;

    Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException;
}
