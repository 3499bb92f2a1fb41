/*
 * Supplies Java networking credentials by asking the player proxy, handing it the requesting URL
 * as a string, or null when the request has no URL.
 */
package tv.caldalin.framework;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator
{
    final QtvPlayerProxy m;

    ProxyAuthenticator(QtvPlayerProxy proxy)
    {
        m = proxy;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        return m.onPlayerGetAuthentication(getRequestingURL() == null ? null : getRequestingURL().toString());
    }
}
