/*
 * Runnable that resumes the proxy's player for any nonzero speed and pauses it for 0; it does
 * nothing when there is no player.
 */
package tv.caldalin.framework;

class SetSpeedAction implements Runnable
{
    final QtvPlayerProxy m;
    final int speed;

    SetSpeedAction(QtvPlayerProxy proxy, int speed)
    {
        m = proxy;
        this.speed = speed;
    }

    @Override
    public void run()
    {
        if (m.player != null)
            m.player.setPlaying(speed != 0);
    }
}
