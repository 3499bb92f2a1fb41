/*
 * Runnable that moves the controller's web view one step forward in history and refocuses it when
 * autoFocus is set.
 */
package tv.caldalin.framework;

class GoForwardTask implements Runnable
{
    final QtvAndroidWebViewController c;

    GoForwardTask(QtvAndroidWebViewController controller)
    {
        c = controller;
    }

    @Override
    public void run()
    {
        c.webView.goForward();
        if (c.autoFocus)
            c.webView.requestFocus();
    }
}
