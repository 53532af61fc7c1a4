// Stand-in for the outside usage-statistics SDK (page pause/resume and named events); records nothing.
package app.analytics;

import android.content.Context;

public final class Analytics {
	private Analytics() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
