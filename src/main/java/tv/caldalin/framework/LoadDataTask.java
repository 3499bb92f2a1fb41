/*
 * Runnable that captures data, MIME type and encoding when it is built and hands them unchanged to
 * the controller's webView.loadData when run.
 */
package tv.caldalin.framework;

class LoadDataTask implements Runnable
{
    final QtvAndroidWebViewController c;
    final String data;
    final String mimeType;
    final String encoding;

    LoadDataTask(QtvAndroidWebViewController controller, String data, String mimeType, String encoding)
    {
        c = controller;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    @Override
    public void run()
    {
        c.webView.loadData(data, mimeType, encoding);
    }
}
