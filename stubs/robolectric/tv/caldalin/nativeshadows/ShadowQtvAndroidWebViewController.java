// Stand-in for the native Qtv layer: the natives of QtvAndroidWebViewController.
package tv.caldalin.nativeshadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvAndroidWebViewController")
public class ShadowQtvAndroidWebViewController {
    @Implementation
    protected void c_onPageStarted(long handle, String url, Bitmap icon) {
        NativeLog.call("c_onPageStarted", handle, url, icon);
    }

    @Implementation
    protected void c_onPageFinished(long handle, String url) {
        NativeLog.call("c_onPageFinished", handle, url);
    }

    @Implementation
    protected void c_onProgressChanged(long handle, int progress) {
        NativeLog.call("c_onProgressChanged", handle, progress);
    }

    @Implementation
    protected void c_onReceivedTitle(long handle, String title) {
        NativeLog.call("c_onReceivedTitle", handle, title);
    }

    @Implementation
    protected void c_onReceivedIcon(long handle, Bitmap icon) {
        NativeLog.call("c_onReceivedIcon", handle, icon);
    }

    @Implementation
    protected void c_onReceivedError(long handle, int errorCode, String description, String url) {
        NativeLog.call("c_onReceivedError", handle, errorCode, description, url);
    }
}
