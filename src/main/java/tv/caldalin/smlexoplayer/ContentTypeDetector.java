/*
 * Guesses a renderer type code from a URL: 0 for DASH, 1 for SmoothStreaming, 2 for HLS, 3 for
 * UDP, and 4 for other. It checks the path suffix or scheme first, then a given mime type. For
 * http(s) URLs with no mime type and a callback present, it defers to ContentTypeTask, which calls
 * requestContentType and typeFromMimeType off the main thread. Either way the result reaches the
 * TypeCallback; the synchronous paths also return it directly.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

class ContentTypeDetector {

    // guess rendererType from uri
    // return -1 when the type is being detected asynchronously
    static int detectType(final String url, String mimeType, final String userAgent, final Map headers, final TypeCallback listener) {
        // Stays 0 (DASH) only when the .mpd branch is taken; every other branch assigns its own
        // code.
        int type = 0;
        Uri uri = Uri.parse(url);
        if (Uri.EMPTY.equals(uri)) type = 4;  // OTHER
        else {
            // This holds the whole decoded path, not just the last segment, and it excludes the
            // query, so "/live/index.m3u8?token=x" still ends with ".m3u8".
            String lastPathSegment = uri.getPath();
            String scheme = uri.getScheme();
            if (lastPathSegment.endsWith(".m3u8")) type = 2;  // HLS
            else if (lastPathSegment.endsWith(".mpd")) type = 0;  // DASH
            else if (lastPathSegment.endsWith(".ism") || lastPathSegment.endsWith("Manifest")) type = 1;  // SmoothStreaming
            else if (scheme!=null && (scheme.equals("udp") || scheme.equals("igmp"))) type = 3;   // UDP stream
            else {
                // Goes async only when all three hold: a callback exists, no mime type was given,
                // and the scheme starts with "http", which also covers https.
                if (listener!=null && TextUtils.isEmpty(mimeType) && scheme!=null && scheme.startsWith("http")) {
                    Log.v("CustomUtil", "check type for uri " + url);
                    new ContentTypeTask(url, userAgent, headers, listener).execute();
                    return -1;
                }
                // No suffix or scheme matched, so the caller's mime type decides; null or unknown
                // types give 4.
                type = typeFromMimeType(mimeType);
            }
            Log.i("CustomUtil", "uri " + url + " is determined to be " + type);
        }
        // On synchronous paths the callback fires before the caller sees the return value, so it
        // must tolerate running inside detectType.
        if (listener!=null) listener.onTypeDetected(type);
        return type;
    }
    static int typeFromMimeType(String mimeType) {
        int type = 4;  // OTHER
        if (mimeType!=null) {
            Log.v("CustomUtil", "checking mime: " + mimeType);
            // Drops parameters before comparing; for example, "application/x-mpegURL;
            // charset=UTF-8" becomes "application/x-mpegURL", which maps to 2.
            mimeType = mimeType.split(";")[0].trim();
            if (mimeType.equalsIgnoreCase("application/dash+xml") || mimeType.equalsIgnoreCase("video/vnd.mpeg.dash.mpd")) type = 0;
            else if (mimeType.equalsIgnoreCase("application/vnd.apple.mpegurl") || mimeType.equalsIgnoreCase("application/x-mpegURL")) type = 2;
        }
        // Any other type, such as video/mp4, stays 4.
        return type;
    }
    // request content-type by uri with HEAD method
    static String requestContentType(String url, String userAgent, Map headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            if (!TextUtils.isEmpty(userAgent)) connection.setRequestProperty("User-Agent", userAgent);
            if (headers!=null) {
                for (Map.Entry<String, String> header : ((Set<Map.Entry<String, String>>) headers.entrySet()))
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Caller headers are applied first, so an Accept-Encoding they supply is kept;
            // otherwise an empty value is sent.
            if (!connection.getRequestProperties().containsKey("Accept-Encoding")) connection.setRequestProperty("Accept-Encoding", "");
            connection.setRequestMethod("HEAD");
            // Each timeout is 500 ms, so a slow server ends in IOException and a null result,
            // which typeFromMimeType turns into 4.
            connection.setConnectTimeout(500);
            connection.setReadTimeout(500);
            connection.connect();
            // Returns null when the response has no Content-Type header.
            return connection.getContentType();
        } catch (IOException e) {
            Log.e("CustomUtil", "failed to request content type of " + url + ": " + e.toString());
        } finally {
            // Runs on both the success and failure paths, so the connection is released even when
            // a value is returned from inside try.
            if (connection!=null) connection.disconnect();
        }
        // Only reached after an IOException; callers treat null as unknown.
        return null;
    }
}
