package com.brivono.fs.trframework;

/**
 * Deletes custom cookies on a background thread, then clears the scanner's devices.
 */
class ClearCredentialsTask extends TRFramework.ErrorTask {
	final TRFramework framework;

	ClearCredentialsTask(TRFramework framework) {
		// The qualified super call binds the inner ErrorTask to this framework.
		framework.super();
		this.framework = framework;
	}

	@Override
	protected TRError performAction() {
		// clear credentials
		TRDatabase.getInstance().deleteCustomCookies();

		// reset devices in the manager
		framework.discoveryManager.resetDevices();

		// no error
		return null;
	}
}
