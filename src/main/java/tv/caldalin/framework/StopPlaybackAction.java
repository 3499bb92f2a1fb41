/*
 * Runnable that tells the player proxy to stop playback when run.
 */
package tv.caldalin.framework;

class StopPlaybackAction implements Runnable
{
    final QtvPlayerProxy m;

    StopPlaybackAction(QtvPlayerProxy proxy)
    {
        m = proxy;
    }

    @Override
    public void run()
    {
        m.stopPlayback();
    }
}
