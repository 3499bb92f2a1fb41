/*
 * Uncaught exception handler that logs the failure, puts QtvFrameworkStb into emergency mode, and
 * then passes the exception on to the application's defaultHandler.
 */
package tv.caldalin.framework;

import android.util.Log;

// uncaught exception handler class
class AppExceptionHandler implements Thread.UncaughtExceptionHandler
{
    final QtvApplication m;

    AppExceptionHandler(QtvApplication app)
    {
        m = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.e("QtvApplication", "Uncaught exception in thread " + thread, ex);
        QtvFrameworkStb.enterEmergencyMode(m);
        m.defaultHandler.uncaughtException(thread, ex);
    }
}
