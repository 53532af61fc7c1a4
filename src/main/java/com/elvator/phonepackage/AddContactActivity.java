/*
 * Shows a one-level touch menu of three places to add a new contact. Picking one opens
 * ContactCompose with an AddcontactType extra of 1, 2 or 3. Each SIM choice first checks its slot
 * with SimContactManager2.checkSimReady, using 0 for the first card and 1 for the second. If the
 * card is not ready, a message is spoken and no form opens.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ActionListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

public class AddContactActivity extends ListTouchFormActivity {
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
			ActionListItem item = (ActionListItem) items.get(position);
			Intent intent = null;
			// The switch is on the row's itemId, the resource id it was built from, not on its
			// position. Reordering menuItems keeps each row mapped to the same AddcontactType.
			switch (item.itemId) {
			case R.string.addcontacttoloc:
				intent = new Intent(AddContactActivity.this.getApplication(),
						ContactCompose.class);
				intent.putExtra("AddcontactType", 1);
				startActivity(intent);			    
				break;
			case R.string.addascontacttosim1:
				if(SimContactManager2.checkSimReady(context, 0)) {
					intent = new Intent(AddContactActivity.this.getApplication(), ContactCompose.class);
					intent.putExtra("AddcontactType", 2);
					startActivity(intent);
				} else {
					SpeakManager.getInstance().queueSpeak(getString(R.string.card_one_not_ready));
				}
				break;
			case R.string.addascontacttosim2:
				if(SimContactManager2.checkSimReady(context, 1)) {
					intent = new Intent(getApplication(), ContactCompose.class);
					intent.putExtra("AddcontactType", 3);
					startActivity(intent);
				} else {
					SpeakManager.getInstance().queueSpeak(getString(R.string.card_two_not_ready));
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This level has a fixed id list and no builder callbacks. Its two labels are the title
		// alone and the title followed by a selection prompt.
		Level mainLevel = new Level(menuItems, itemClickListener, null, null);
		mainLevel.setLabels(getString(R.string.addcontact_w), getString(R.string.addcontact_w)
				+ getString(R.string.please_select_a_c));
		enterLevel(this, mainLevel);

	}
	/**
	 * Each id here needs a matching case in itemClickListener, or clicking its row does nothing.
	 */
	private int[] menuItems = {R.string.addcontacttoloc,
			R.string.addascontacttosim1, R.string.addascontacttosim2};
}
