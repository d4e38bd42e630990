/* Stand-in for the analytics service, which is not here: it logs each tracked module. */
package analytics;

import android.util.Log;

public final class Tracker {

	public void trackModule(String guid) {
		Log.i("Tracker", "module viewed: " + guid);
	}
}
