/* Stand-in for the permissions helper, kept under the obfuscated name the app calls. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2 {

	/** Whether all the permissions are granted. */
	public static boolean a(Context context, String[] perms) {
		for (String perm : perms)
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	/** Asks for the permissions. */
	public static void a(Activity activity, int requestCode, String[] perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
