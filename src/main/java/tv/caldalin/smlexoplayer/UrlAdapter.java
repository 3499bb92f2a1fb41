/*
 * Implements the interface by passing each call on to a UrlProvider, turning strings into Uri
 * objects and seconds into milliseconds.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.text.TextUtils;

class UrlAdapter  implements com.google.android.exoplayer.f.p
{
    UrlAdapter(UrlProvider urlProvider)
    {
        this.provider = urlProvider;
    }

    @Override
    public Uri a(double playlistTimeS, double requestedTimeS) {
        // Asks the provider to change the URL for these times, then blocks for up to its default
        // timeout for the new value; an empty or null result returns null.
        provider.modifyUrl(playlistTimeS, requestedTimeS);
        String value = provider.waitForUrl(provider.defaultTimeout());
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    @Override
    public void a(Uri uri) {
        provider.setUrl(uri.toString());
    }

    @Override
    public boolean a() {
        return provider.isUrlAccepted();
    }

    @Override
    public long b(Uri uri) {
        // Seconds become milliseconds with truncation; for example, 12.3456 gives 12345.
        return (long) (provider.getStartTimeS(uri.toString()) * 1000);
    }


    private final UrlProvider provider;
}
