/*
 * Broadcast receiver that ignores the intent's contents and forwards every broadcast it receives
 * to the activity's onDateTimeChanged.
 */
package tv.caldalin.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateTimeReceiver extends BroadcastReceiver {
    final QtvFrameworkActivity m;

    public DateTimeReceiver(QtvFrameworkActivity activity)
    {
        m = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		m.onDateTimeChanged();
	}

}
