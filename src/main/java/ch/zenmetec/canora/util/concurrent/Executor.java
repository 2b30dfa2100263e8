/*
 * Turns objects into bytes with Java serialization and back, for callers that use the
 * ObjectSerializer interface. Every object in the written graph must be Serializable, or writing
 * fails with an IOException.
 */
package ch.zenmetec.canora.util.concurrent;

import ch.zenmetec.canora.util.serialization.ObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The serializer the data store and the data writer share: Java serialization.
 */
public final class Executor implements ObjectSerializer {

    @Override
    public byte[] serialize(final Object object) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the bytes are read because ObjectOutputStream buffers data,
        // and close flushes that buffer into the byte array.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    @Override
    public Object deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
        // Reads exactly one object. Corrupt bytes raise an IOException, and a class that is not on
        // the classpath raises ClassNotFoundException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
