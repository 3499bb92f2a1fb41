/*
 * View client that tracks load state in the shared controller. The first page start after a reset
 * sets state 2 and reports the start to native code, a page finish sets state 3, and errors go
 * through setLoadState(0).
 */
package tv.caldalin.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class QtvWebViewClient extends WebViewClient
{
    final QtvAndroidWebViewController c;

    QtvWebViewClient(QtvAndroidWebViewController controller)
    {
        c = controller;
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        c.loadState = 3;
        // The finish is reported here only if progress has already reached 100; otherwise
        // QtvWebChromeClient reports it once progress gets there.
        if (c.progress == 100)
        {
            // Resetting the counter lets the next onPageStarted report a start again.
            c.pageStartCount = 0;
            c.c_onPageFinished(c.nativeHandle, url);
            view.setInitialScale(100);
            view.scrollTo(0, 0);
            if (c.autoFocus)
                view.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        // Only the first start since the last finish is reported; later starts only raise the
        // count.
        if (++c.pageStartCount == 1) {
            c.loadState = 2;
            c.c_onPageStarted(c.nativeHandle, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        c.setLoadState(0);
        c.c_onReceivedError(c.nativeHandle, errorCode, description, failingUrl);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        view.scrollTo(0, 0);
        if (c.autoFocus)
            view.requestFocus();
    }
}
