/*
 * Runnable that asks the player proxy to prepare its player, passing true.
 */
package tv.caldalin.framework;

class StartPlaybackAction implements Runnable
{
    final QtvPlayerProxy m;

    StartPlaybackAction(QtvPlayerProxy proxy)
    {
        m = proxy;
    }

    @Override
    public void run()
    {
        m.preparePlayer(true);
    }
}
