/*
 * Rebuilds one Java-serialized object from a stream or a byte array. The byte-array overload wraps
 * the bytes in a ByteArrayInputStream and hands them to the stream overload. Checked read failures
 * come back as the unchecked SerializationException.
 */
package com.telmerex.mobile.sdk.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Helper class to deserialize/unmarshal an object
 *
 */
public class Deserializer
{
	/**
	 * Deserializes an object from an InputStream.
	 *
	 * @param inputStream
	 *            - InputStream
	 * @return Object
	 */
	public static Object deserialize(final InputStream inputStream)
	{
        if (inputStream == null)
        {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        
        // Declared outside the try so the finally block can close it; it stays null if the
        // constructor fails while reading the stream header.
        ObjectInputStream in = null;
        
        try
        {
            in = new ObjectInputStream(inputStream);
            // Reads only the first object; any bytes after it are left unread.
            return in.readObject();

        } catch (final ClassNotFoundException ex)
        {
            throw new SerializationException(ex);
        } catch (final IOException ex)
        {
            throw new SerializationException(ex);

        } finally
        {
            if (in != null)
            {
                try
                {
                    // Closing also closes the caller's stream; a failure here is dropped so it
                    // cannot replace the result or the exception already thrown.
                    in.close();
                } catch (final IOException ignore)
                {
                }
            }
        }        
	}
	
	/**
	 * Deserializes an object from a byte array value.
	 *
	 * @param bytes
	 *            - data
	 * @return Object
	 */
	public static Object deserialize(final byte[] bytes)
	{
        if (bytes == null)
        {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        
        final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        
        return deserialize(bis);
    }
}
