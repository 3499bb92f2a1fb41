/*
 * Installs an AppExceptionHandler as the default uncaught-exception handler and saves the previous
 * handler. If its own handler is already installed, it reuses the handler that one saved, so it
 * does not wrap itself.
 */
package tv.caldalin.framework;

import org.qtproject.qt5.android.bindings.QtApplication;

public class QtvApplication extends QtApplication
{
    Thread.UncaughtExceptionHandler defaultHandler;

    void initialize()
    {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler = current instanceof AppExceptionHandler ? ((AppExceptionHandler) current).m.defaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
    }
}
