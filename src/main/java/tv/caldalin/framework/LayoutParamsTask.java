/*
 * Runnable that applies new layout parameters to the activity's player surface and then passes the
 * activity's current player rectangle to playerProxy, in that order.
 */
package tv.caldalin.framework;

import android.view.ViewGroup;

class LayoutParamsTask implements Runnable
{
    final QtvFrameworkActivity m;
    final ViewGroup.LayoutParams layoutParams;

    LayoutParamsTask(QtvFrameworkActivity activity, ViewGroup.LayoutParams params)
    {
        m = activity;
        layoutParams = params;
    }

    @Override
    public void run()
    {
        m.playerSurface.setLayoutParams(layoutParams);
        m.playerProxy.setPlayerRect(m.getPlayerRect());
    }
}
