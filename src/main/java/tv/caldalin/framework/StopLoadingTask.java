/*
 * Runnable that stops whatever the controller's web view is currently loading.
 */
package tv.caldalin.framework;

class StopLoadingTask implements Runnable
{
    final QtvAndroidWebViewController c;

    StopLoadingTask(QtvAndroidWebViewController controller)
    {
        c = controller;
    }

    @Override
    public void run()
    {
        c.webView.stopLoading();
    }
}
