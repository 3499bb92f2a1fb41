// Stand-in for Qt for Android's QtActivityDelegate: places native views and surfaces in the QtLayout.
package org.qtproject.qt5.android;

import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.View;

public class QtActivityDelegate {
    private final QtLayout layout;

    public QtActivityDelegate(QtLayout layout) {
        this.layout = layout;
    }

    /**
     * Unlike Qt, an earlier view with the same id is not removed first.
     */
    public void insertNativeView(int id, View view, int x, int y, int w, int h) {
        view.setId(id);
        layout.addView(view, new QtLayout.LayoutParams(w, h, x, y));
    }

    public void createSurface(int id, boolean onTop, int x, int y, int w, int h, int imageDepth) {
        SurfaceView surface = new SurfaceView(layout.getContext());
        surface.setZOrderOnTop(onTop);
        surface.getHolder().setFormat(imageDepth == 16 ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
        insertNativeView(id, surface, x, y, w, h);
    }

    public void bringChildToBack(int id) {
        layout.moveChild(layout.findViewById(id), 0);
    }
}
