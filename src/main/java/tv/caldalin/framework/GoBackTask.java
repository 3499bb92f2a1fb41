/*
 * Runnable that moves the controller's web view one step back in history and refocuses it when
 * autoFocus is set.
 */
package tv.caldalin.framework;

class GoBackTask implements Runnable
{
    final QtvAndroidWebViewController c;

    GoBackTask(QtvAndroidWebViewController controller)
    {
        c = controller;
    }

    @Override
    public void run()
    {
        c.webView.goBack();
        if (c.autoFocus)
            c.webView.requestFocus();
    }
}
