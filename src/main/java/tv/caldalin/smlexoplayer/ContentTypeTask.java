/*
 * Runs ContentTypeDetector's HEAD request and mime mapping on an AsyncTask worker thread. It then
 * passes the resulting type code to the TypeCallback in onPostExecute, which AsyncTask runs on the
 * main thread. As with any AsyncTask, each instance can be executed only once.
 */
package tv.caldalin.smlexoplayer;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

final class ContentTypeTask extends AsyncTask<Void, Void, Integer> {

    final String uri;
    final String userAgent;
    final Map headers;
    final TypeCallback listener;

    ContentTypeTask(String uri, String userAgent, Map headers, TypeCallback listener) {
        super();
        this.uri = uri;
        this.userAgent = userAgent;
        this.headers = headers;
        this.listener = listener;
    }

    protected Integer detectInBackground(Void... voids) {
        final String mime = ContentTypeDetector.requestContentType(uri, userAgent, headers);
        int rendererType = ContentTypeDetector.typeFromMimeType(mime);
        Log.i("CustomUtil", "uri " + uri + " is determined to be " + rendererType + " from requested mime type " + mime);
        return rendererType;
    }

    protected void deliverResult(Integer integer) {
        // The listener must be non-null; detectType only creates this task when it has a callback.
        listener.onTypeDetected(integer);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Runs on the worker thread, so the blocking HEAD request stays off the main thread.
        return detectInBackground(voids);
    }

    @Override
    protected void onPostExecute(final Integer result) {
        deliverResult(result);
    }
}
