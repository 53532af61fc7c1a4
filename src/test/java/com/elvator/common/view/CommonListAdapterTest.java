package com.elvator.common.view;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonListAdapterTest {

	@Test
	public void aRecycledRowForAnItemWithNoIconShowsNoIcon() {
		Context context = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(context);
		List<CommonListItem> items = Arrays.asList(
				new CommonListItem(1, "Anna", "home", "5550101", -1, new ColorDrawable(0xff2060c0), null),
				new CommonListItem(2, "Ben", "work", "5550202", -1, null, null));

		CommonListAdapter adapter = new CommonListAdapter(context, items);
		View row = adapter.getView(0, false, null, parent, false);
		row = adapter.getView(1, false, row, parent, false);
		assertNull(((ListItemHolder) row.getTag()).getIconView().getDrawable());

		CommonListAdapter2 adapter2 = new CommonListAdapter2(context, items);
		row = adapter2.getView(0, false, null, parent, false);
		row = adapter2.getView(1, false, row, parent, false);
		assertNull(((ListItemHolder) row.getTag()).getIconView().getDrawable());
	}
}
