package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringIdsTest {

	@Test
	public void numberedIdsResolveToTheAppsStrings() {
		// a literal id and one assigned in the static block
		assertEquals("Select all", RuntimeEnvironment.getApplication().getString(StringIds.select_all));
		assertEquals("All selected", RuntimeEnvironment.getApplication().getString(StringIds.all_selected));
	}
}
