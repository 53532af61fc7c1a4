// Stand-in for an outside SDK started by CommonService.onCreate; starts nothing.
package b.h.a;

import android.content.Context;

public final class b_2 {
	private b_2() {
	}

	public static void a(Context context) {
	}
}
