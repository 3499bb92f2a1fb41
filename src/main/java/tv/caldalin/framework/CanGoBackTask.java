/*
 * Runnable that stores webView.canGoBack() in result[0] and then releases done, so a thread
 * blocked on the semaphore can read the answer.
 */
package tv.caldalin.framework;

import java.util.concurrent.Semaphore;

class CanGoBackTask implements Runnable
{
    final QtvAndroidWebViewController c;
    final boolean result[];
    final Semaphore done;

    CanGoBackTask(QtvAndroidWebViewController controller, boolean result[], Semaphore done)
    {
        c = controller;
        this.result = result;
        this.done = done;
    }

    @Override
    public void run()
    {
        result[0] = c.webView.canGoBack();
        done.release();
    }
}
