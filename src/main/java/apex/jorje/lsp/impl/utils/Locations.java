/*
 * Turns a URI and a range into an LSP Location, with the URI kept in its string form.
 */
package apex.jorje.lsp.impl.utils;

import java.net.URI;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;

public final class Locations {
    private Locations() {
    }

    public static Location from(URI uri, Range range) {
        return new Location(uri.toString(), range);
    }
}
