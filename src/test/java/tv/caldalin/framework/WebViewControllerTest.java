/*
 * Drives QtvAndroidWebViewController through Robolectric's WebView shadow. The first test checks
 * that loads and history navigation reach the view; the second feeds page callbacks straight into
 * the shadow's clients and compares the native calls that come out, each tagged with the
 * controller's id.
 */
package tv.caldalin.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.framework.ActivityTest.*;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    @Test
    public void callsReachTheWebViewOnTheUiThread() {
        start();
        var c = new QtvAndroidWebViewController(42);
        var web = shadowOf(c.webView);
        c.loadUrl("a");
        c.loadData("d", "text/html", null);
        c.loadDataWithBaseURL("b", "e", "text/html", null, null);
        // Each load method is checked through its own shadow record: the URL, the data and the
        // base URL.
        assertEquals(List.of("a", "d", "b"), List.of(web.getLastLoadedUrl(), web.getLastLoadData().data, web.getLastLoadDataWithBaseURL().baseUrl));
        // The shadow loads nothing, so history entries are pushed by hand to give canGoBack
        // something to work on.
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        assertTrue(c.canGoBack());
        c.goBack();
        assertTrue(c.canGoForward());
        c.goForward();
        assertFalse(c.canGoForward());
        c.stopLoading();
    }

    @Test
    public void pageEventsStartOnceFinishAt100ErrorResets() {
        start();
        var c = new QtvAndroidWebViewController(7);
        var view = c.webView;
        var client = shadowOf(view).getWebViewClient();
        var chrome = shadowOf(view).getWebChromeClient();
        c.loadUrl("a");
        client.onPageStarted(view, "a", null);
        // The second start for the same page is expected to produce no second onPageStarted.
        client.onPageStarted(view, "a", null);
        chrome.onProgressChanged(view, 60);
        // Finish arrives here at progress 60, and the expected list shows it held back until
        // progress reaches 100.
        client.onPageFinished(view, "a");
        chrome.onProgressChanged(view, 100);
        chrome.onReceivedTitle(view, "T");
        chrome.onReceivedIcon(view, null);
        client.onPageStarted(view, "b", null);
        // For page b, progress 100 comes first, so onPageFinished is expected as soon as the
        // finish callback arrives.
        chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, "b");
        client.onPageStarted(view, "c", null);
        // After the error, the following progress of 100 is expected to produce no onPageFinished
        // for c.
        client.onReceivedError(view, -6, "refused", "c");
        chrome.onProgressChanged(view, 100);
        client.onPageStarted(view, "d", null);
        assertEquals(List.of("c_onPageStarted(7, a, null)", "c_onProgressChanged(7, 60)", "c_onProgressChanged(7, 100)", "c_onPageFinished(7, a)",
                "c_onReceivedTitle(7, T)", "c_onReceivedIcon(7, null)", "c_onPageStarted(7, b, null)", "c_onProgressChanged(7, 100)",
                "c_onPageFinished(7, b)", "c_onPageStarted(7, c, null)", "c_onReceivedError(7, -6, refused, c)", "c_onProgressChanged(7, 100)",
                "c_onPageStarted(7, d, null)"), natives());
    }
}
