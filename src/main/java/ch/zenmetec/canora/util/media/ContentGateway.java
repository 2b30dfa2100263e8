/*
 * Wraps a ContentResolver so the library loader can query every row of a content table with chosen
 * columns.
 */
package ch.zenmetec.canora.util.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * The library loader's way to the ContentResolver.
 */
public final class ContentGateway {
    private final ContentResolver resolver;

    public ContentGateway(final ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Every row of the table, with the given columns; null when no provider answers.
     */
    public Cursor query(final Uri uri, final String[] projection) {
        // No selection, arguments or sort order are passed, so the provider returns all rows in
        // its default order. The caller owns the returned cursor and must close it.
        return resolver.query(uri, projection, null, null, null);
    }
}
