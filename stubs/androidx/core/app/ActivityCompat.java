/*
 * Stand-in for androidx.core.app.ActivityCompat (the androidx artifact is not served by the
 * registries this build reaches). Only the member the app calls, handing on to the framework.
 */
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
