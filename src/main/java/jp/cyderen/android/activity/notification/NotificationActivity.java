/*
 * Concrete notification host; the base class sends the VIEW_OPEN event for it, and it closes
 * without a transition animation.
 */
package jp.cyderen.android.activity.notification;

import android.app.Activity;

public class NotificationActivity extends NotificationBaseActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

}
