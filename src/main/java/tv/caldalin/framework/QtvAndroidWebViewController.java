/*
 * Wraps an Android WebView for native code, which identifies each controller by nativeHandle and
 * receives page events through the c_ native methods. All WebView work runs on the UI thread of
 * the activity given to setActivity. Load and navigation calls post a task and return at once,
 * while canGoBack and canGoForward block until their task has stored the answer.
 */
package tv.caldalin.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.concurrent.Semaphore;

class QtvAndroidWebViewController
{
    /**
     * Must be set through setActivity before any controller is built, because the constructor
     * posts to it.
     */
    private static Activity activity;

    WebView webView;
    boolean autoFocus;
    int progress;
    int loadState;
    int pageStartCount;
    final long nativeHandle;

    native void c_onPageStarted(long handle, String url, Bitmap icon);
    native void c_onPageFinished(long handle, String url);
    native void c_onProgressChanged(long handle, int progress);
    native void c_onReceivedTitle(long handle, String title);
    native void c_onReceivedIcon(long handle, Bitmap icon);
    native void c_onReceivedError(long handle, int errorCode, String description, String url);

    static void setActivity(Activity activity)
    {
        QtvAndroidWebViewController.activity = activity;
    }

    QtvAndroidWebViewController(long handle)
    {
        nativeHandle = handle;
        // The WebView is created on the UI thread, so webView stays null until this task runs;
        // tasks posted later from the same thread are queued behind it.
        activity.runOnUiThread(() -> {
            webView = new WebView(activity);
            webView.setWebViewClient(new QtvWebViewClient(this));
            webView.setWebChromeClient(new QtvWebChromeClient(this));
        });
    }

    /**
     * A new load state restarts both progress and the page-start count at 0.
     */
    void setLoadState(int state)
    {
        progress = 0;
        pageStartCount = 0;
        loadState = state;
    }

    public void loadUrl(String url)
    {
        activity.runOnUiThread(new LoadUrlTask(this, url));
    }

    public void loadData(String data, String mimeType, String encoding)
    {
        activity.runOnUiThread(new LoadDataTask(this, data, mimeType, encoding));
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        activity.runOnUiThread(new LoadDataWithBaseUrlTask(this, baseUrl, data, mimeType, encoding, historyUrl));
    }

    public void goBack()
    {
        activity.runOnUiThread(new GoBackTask(this));
    }

    public void goForward()
    {
        activity.runOnUiThread(new GoForwardTask(this));
    }

    public void stopLoading()
    {
        activity.runOnUiThread(new StopLoadingTask(this));
    }

    public boolean canGoBack()
    {
        boolean[] result = { false };
        Semaphore done = new Semaphore(0);
        activity.runOnUiThread(new CanGoBackTask(this, result, done));
        // Waits, ignoring interrupts, until the UI-thread task releases the permit after writing
        // its answer into the one-element array.
        done.acquireUninterruptibly();
        return result[0];
    }

    public boolean canGoForward()
    {
        boolean[] result = { false };
        Semaphore done = new Semaphore(0);
        activity.runOnUiThread(new CanGoForwardTask(this, result, done));
        done.acquireUninterruptibly();
        return result[0];
    }
}
