/*
 * Chrome client that forwards progress, icon and title events to native code through the
 * controller's handle. It also completes a page load once progress reaches 100 after the view
 * client has marked loading as finished.
 */
package tv.caldalin.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class QtvWebChromeClient extends WebChromeClient
{
    final QtvAndroidWebViewController c;

    QtvWebChromeClient(QtvAndroidWebViewController controller)
    {
        c = controller;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        super.onProgressChanged(view, progress);
        c.progress = progress;
        c.c_onProgressChanged(c.nativeHandle, progress);
        // loadState 3 is set in QtvWebViewClient.onPageFinished; whichever of the two callbacks
        // sees both state 3 and progress 100 runs the finish steps.
        if (c.loadState == 3 && c.progress == 100)
        {
            c.pageStartCount = 0;
            c.c_onPageFinished(c.nativeHandle, view.getUrl());
            view.setInitialScale(100);
            view.scrollTo(0, 0);
            if (c.autoFocus)
                view.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon)
    {
        super.onReceivedIcon(view, icon);
        c.c_onReceivedIcon(c.nativeHandle, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
        c.c_onReceivedTitle(c.nativeHandle, title);
    }
}
