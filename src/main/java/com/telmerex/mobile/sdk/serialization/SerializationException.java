package com.telmerex.mobile.sdk.serialization;

/**
 * Defines a common serialization exception
 *
 */
public class SerializationException extends RuntimeException
{
	/**
	 * C'tor.
	 */
	public SerializationException()
	{
	}
	
	/**
	 * C'tor with initializing cause.
	 *
	 * @param cause
	 *            - Exception cause
	 */
	public SerializationException(final Throwable cause)
	{
		// Wraps the cause as an unchecked exception, so callers of the deserializer need not
		// declare or catch checked exceptions.
		super(cause);
	}
}
