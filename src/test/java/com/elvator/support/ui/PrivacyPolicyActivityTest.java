package com.elvator.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import app.common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

	@Test
	public void policyPageIsShownAndHomeCloses() {
		Intent intent = new Intent().putExtra("show_url", "http://localhost/policy.html");
		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

		WebView webView = policy.findViewById(ViewIds.webview);
		assertEquals("http://localhost/policy.html", shadowOf(webView).getLastLoadedUrl());
		MenuItem home = new RoboMenuItem(android.R.id.home);
		assertTrue(policy.onOptionsItemSelected(home));
		assertTrue(policy.isFinishing());
	}
}
