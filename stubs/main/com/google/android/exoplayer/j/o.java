// Stand-in for the modified ExoPlayer 1.x (obfuscated): DefaultHttpDataSource.
package com.google.android.exoplayer.j;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class o implements DataSource {
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final Map<String, String> properties = new LinkedHashMap<>();
    m meter;
    private HttpURLConnection connection;
    private InputStream in;

    public o(String userAgent, Predicate<String> contentTypePredicate) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    public void a(String name, String value) {
        properties.put(name, value);
    }

    /**
     * No byte range is requested, since the spec holds only a URI, whereas ExoPlayer's source
     * sends a Range header for a spec's position and length.
     */
    @Override
    public long open(k spec) throws IOException {
        close();
        connection = (HttpURLConnection) new URL(spec.a.toString()).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        for (Map.Entry<String, String> e : properties.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        int code = connection.getResponseCode();
        // Only codes of 400 and above fail here, whereas ExoPlayer's DefaultHttpDataSource rejects
        // every code outside 200 to 299.
        if (code >= 400) {
            close();
            throw new IOException("Response code: " + code + " for " + spec.a);
        }
        String type = connection.getContentType();
        if (contentTypePredicate != null && !contentTypePredicate.test(type)) {
            close();
            throw new IOException("Invalid content type: " + type + " for " + spec.a);
        }
        in = connection.getInputStream();
        if (meter != null) {
            meter.transferStart();
        }
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = in.read(buffer, offset, length);
        if (n > 0 && meter != null) {
            meter.bytesTransferred(n);
        }
        return n;
    }

    @Override
    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            in = null;
            if (meter != null) {
                meter.transferEnd();
            }
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
