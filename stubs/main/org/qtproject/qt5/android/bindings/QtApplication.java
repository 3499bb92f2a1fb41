// Stand-in for Qt for Android's QtApplication: the Application holding the activity delegate.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
    public static Object m_delegateObject;
}
