/*
 * Runnable that loads the stored URL into the controller's web view when run.
 */
package tv.caldalin.framework;

class LoadUrlTask implements Runnable
{
    final QtvAndroidWebViewController c;
    final String url;

    LoadUrlTask(QtvAndroidWebViewController controller, String url)
    {
        c = controller;
        this.url = url;
    }

    @Override
    public void run()
    {
        c.webView.loadUrl(url);
    }
}
