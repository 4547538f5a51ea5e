/*
 * Counts stored cookies of type 52 on a background AsyncTask and passes the count to the
 * TRLongDelegate through PairResultTask.
 */
package com.brivono.fs.trframework;

import androidx.core.util.Pair;

class CountAuthorizedDevicesTask extends TRFramework.PairResultTask {
	final TRFramework framework;

	CountAuthorizedDevicesTask(TRFramework framework) {
		framework.super();
		this.framework = framework;
	}

	@Override
	protected Pair<Long, TRError> runInBackground() {
		// find how many credentials exists
		int counter = TRDatabase.getInstance().countCookiesByType(52);
		// A null error marks success.
		return new Pair<>((long) counter, null /* error */);
	}

}
