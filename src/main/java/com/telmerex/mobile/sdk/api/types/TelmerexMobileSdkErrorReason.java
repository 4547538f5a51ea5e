package com.telmerex.mobile.sdk.api.types;

/**
 * Interface for property reason that will be used in case of an error.
 */
public interface TelmerexMobileSdkErrorReason {

	/**
	 * Use this function to get the error type
	 * @return value of this error type
	 */
	Type getReasonType();

	/**
	 * Use this function to get the error code
	 * @return integer value of the error code
	 */
	int getErrorCode();

	/**
	 * Use this function to get the error description
	 * @return description of the error code
	 */
	String getErrorDescription();

	/**
	 * Use this function to get the sdk error code
	 * @return value of this sdk error code
	 */
	SdkError getSdkErrorCode();


	/**
	 * Tells which family an error belongs to; only SDK_ERROR pairs with a meaningful SdkError
	 * code.
	 */
	enum Type {
		OK(0),
		SDK_ERROR(1),
		HTTP_ERROR(2),
		BACKEND_ERROR(3);

		private int mValue;

		Type(int type) {
			this.mValue = type;
		}

		public int getValue() {
			return this.mValue;
		}

	}

	/**
	 * These codes are not contiguous and differ from CoreErrorCode, so the same number can mean
	 * different errors in the two enums.
	 */
	enum SdkError {
		OK(0),
		GENERAL_ERROR(1),
		WRONG_PARAMETER(2),
		NOT_STARTED(5),
		FILE_NOT_FOUND(10),
		FILE_IN_WRONG_STATE(11),
		INTERFACE_NOT_REGISTERED(20),

		BACKEND_CONFIGURATION_ERROR(30),
		BACKEND_COMMUNICATION_ERROR(31),

		SDK_NOT_REGISTERED(40),
		LC_MESSAGE_QUEUE_FULL(50),
		PASSWORD_QUEUE_FULL(60);

		private int mValue;

		SdkError(int pValue) {
			this.mValue = pValue;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Maps a numeric code back to its constant. Any unknown value, including a negative one,
		 * falls back to GENERAL_ERROR rather than failing, so callers cannot tell an unknown code
		 * from a real general error.
		 */
		public static SdkError fromInt(int code) {
			switch (code) {
				case 0:
					return OK;
				case 1:
					return GENERAL_ERROR;
				case 2:
					return WRONG_PARAMETER;
				case 5:
					return NOT_STARTED;
				case 10:
					return FILE_NOT_FOUND;
				case 11:
					return FILE_IN_WRONG_STATE;
				case 20:
					return INTERFACE_NOT_REGISTERED;
				case 30:
					return BACKEND_CONFIGURATION_ERROR;
				case 31:
					return BACKEND_COMMUNICATION_ERROR;
				case 40:
					return SDK_NOT_REGISTERED;
				case 50:
					return LC_MESSAGE_QUEUE_FULL;
				case 60:
					return PASSWORD_QUEUE_FULL;
				// Keep this switch in step with the constructor values whenever a constant is
				// added.
				default:
					return GENERAL_ERROR;
			}
		}
	}

}
