/*
 * Runnable that keeps the five loadDataWithBaseURL arguments from construction and passes them
 * unchanged to the controller's web view when run.
 */
package tv.caldalin.framework;

class LoadDataWithBaseUrlTask implements Runnable
{
    final QtvAndroidWebViewController c;
    final String baseUrl;
    final String data;
    final String mimeType;
    final String encoding;
    final String historyUrl;

    LoadDataWithBaseUrlTask(QtvAndroidWebViewController controller, String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        c = controller;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    @Override
    public void run()
    {
        // baseUrl is used to resolve relative links inside data, and historyUrl is the entry the
        // web view records in its history.
        c.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
