/*
 * Shows the app's top menu as a touch list of four entries and opens the matching activity when
 * one is tapped. onCreate builds a ListTouchFormActivity.Level from menuItems and the click
 * listener, labels it, and enters it. The listener resolves a tapped position through the
 * inherited items list, so positions follow the order that level shows them in. Analytics pause
 * and resume are reported from the lifecycle callbacks.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.analytics.Analytics;

import com.elvator.common.ActionListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phonepackage.kc.R;

public class DMTXMainActivity extends CommonStartActivity {

    /**
     * Maps the tapped item's string-resource id to an activity; the id is read from the item, so a
     * change in the order of menuItems does not break the mapping.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Intent intent = null;
            // Assumes every entry in items is an ActionListItem; a different type at that position
            // would fail the cast.
            switch(((ActionListItem) items.get(position)).itemId)
            {
                case R.string.contact:
                    intent = new Intent(getApplication(), ContactActivity.class);
                    break;
                case R.string.sms:
                    intent = new Intent(getApplication(), SmsActivity.class);
                    break;
                case R.string.history:
                    intent = new Intent(getApplication(), CallHistoryActivity.class);
                    break;
                case R.string.phone:
                    intent = new Intent(getApplication(), com.elvator.phonepackage.phone.MainActivity.class);
                    break;
                // An id with no case returns before startActivity, so intent is never null when it
                // is started.
                default:
                    return;
            }
            DMTXMainActivity.this.startActivity(intent);
        }
    };

    /**
     * String-resource ids that give both the labels and the switch cases; an entry added here does
     * nothing when tapped unless a case is added too.
     */
    int[] menuItems = new int[] {
            R.string.phone,
            R.string.contact,
            R.string.sms,
            R.string.history,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the device build key at error level each time the activity is created.
        Log.e("Util_", "buildkey:" + DeviceUtil.getBuildKey());

        // The two null arguments leave the level's other callbacks unset.
        ListTouchFormActivity.Level level = new ListTouchFormActivity.Level(menuItems, itemClickListener, null, null);
        level.setLabels(getString(R.string.app_name), getString(R.string.point_out_the_commu));

        // Hands this activity and the level to the inherited enterLevel, which shows the menu.
        enterLevel(this, level);

    }

    /**
     * Analytics.onPause runs on pause and Analytics.onResume on resume, so the two calls always
     * come in pairs over the activity's visible lifetime.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Pairs with Analytics.onPause above; super runs first, as in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
