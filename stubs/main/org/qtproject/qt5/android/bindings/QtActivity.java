// Stand-in for Qt for Android's QtActivity: an Activity whose content is a QtLayout run by a QtActivityDelegate.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.QtLayout;

public class QtActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QtLayout layout = new QtLayout(this);
        setContentView(layout);
        QtApplication.m_delegateObject = new QtActivityDelegate(layout);
    }
}
