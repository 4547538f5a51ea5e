package com.brivono.fs.trframework;

/**
 * Clears authorization records in the background, then resets the scanner's devices.
 */
class RemoveAuthorizationsTask extends TRFramework.ErrorTask {
	final TRFramework framework;

	RemoveAuthorizationsTask(TRFramework framework) {
		// The qualified super call is required because PairResultTask and ErrorTask are inner
		// classes.
		framework.super();
		this.framework = framework;
	}

	@Override
	protected TRError performAction() {
		// clear authorizations
		TRDatabase.getInstance().clearAuthorizationRecords();

		// reset devices in the manager
		framework.discoveryManager.resetDevices();

		// no error
		return null;
	}
}
