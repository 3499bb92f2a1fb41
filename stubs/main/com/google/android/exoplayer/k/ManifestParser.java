// Stand-in for the modified ExoPlayer 1.x: UriLoadable.Parser of a manifest or playlist.
package com.google.android.exoplayer.k;

import java.io.IOException;
import java.io.InputStream;

public interface ManifestParser {
    Object parse(String url, InputStream in) throws IOException;
}
