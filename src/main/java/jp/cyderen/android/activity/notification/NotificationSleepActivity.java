/*
 * Concrete notification host; the base class sends SLEEP_OPEN for it instead of OPEN.
 */
package jp.cyderen.android.activity.notification;

import android.app.Activity;

public class NotificationSleepActivity extends NotificationBaseActivity {


    @Override
    protected Activity getActivity() {
        return this;
    }

}
