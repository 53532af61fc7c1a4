package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {

	@Test
	public void committedSettingsAreReadBackByTheNextProcess() {
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.data").getAbsolutePath();
		ConfigFile.init(path);
		ConfigFile.getInstance().putString("top_contacts", "[\"42\"]");
		ConfigFile.getInstance().putBoolean("simcontactoperate_unable", true);
		ConfigFile.getInstance().commit();

		// a new process loads the file again
		ConfigFile.init(path);
		assertEquals("[\"42\"]", ConfigFile.getInstance().getString("top_contacts", "[]"));
		assertTrue(ConfigFile.getInstance().getBoolean("simcontactoperate_unable", false));
	}
}
