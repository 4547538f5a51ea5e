package com.telmerex.mobile.sdk.api.types;

/**
 * Will be provided by {@link TelmerexNeonFile} to give a short indication about the state.
 */
public enum TelmerexNeonFileState {
	/**
	 * The numeric values are fixed by getValue(); toString() gives a lower-case label for display
	 * and is not the constant name, so do not pass it to valueOf().
	 */
	AVAILABLE(0),
	DEPLOY_IN_PROGRESS(1),
	DEPLOYED(2),
	REMOVE_IN_PROGRESS(3),
	REMOVED(4),
	REQUEST_ADD(5),
	REQUEST_REMOVE(6),
	REJECTED(7);

	private int mValue;


	TelmerexNeonFileState(int value) {
		this.mValue = value;
	}

	/**
	 * Use this to get the value not the textual representation
	 * @return Integer the value of the enum
	 */
	public int getValue() {
		return this.mValue;
	}

	@Override
	public String toString() {

		// The default branch is not reachable while every constant has a case; it only returns
		// text if a new constant is added without a matching case.
		switch (this) {
			case AVAILABLE:
				return "available";
			case DEPLOY_IN_PROGRESS:
				return "deploy in progress";
			case DEPLOYED:
				return "deployed";
			case REMOVE_IN_PROGRESS:
				return "remove in progress";
			case REMOVED:
				return "removed";
			case REQUEST_ADD:
				return "request add";
			case REQUEST_REMOVE:
				return "request remove";
			case REJECTED:
				return "rejected";
			default:
				return "unknown file status";
		}
	}
}
