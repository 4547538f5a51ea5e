package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.RfInterface;

/**
 * This callback interface will notify the caller about events related to file handling.
 */
public interface TelmerexNeonFileEventListener extends TelmerexMobileSdkBaseEventListener {

	/**
	 * This method is called when a file is read by a reader.
	 * @param neonFile file details of the file that was requested
	 * @param rfInterface the rf interface that was used within reading operation
	 */
	void readerReadFileEvent(TelmerexNeonFile neonFile, RfInterface rfInterface);

	/**
	 * This method is called to notify the caller about the write operation that was performed by the reader.
	 * @param neonFile file details of the file with updated meta data
	 * @param rfInterface the rf interface that was used within write operation by the reader
	 */
	void readerWriteFileEvent(TelmerexNeonFile neonFile, RfInterface rfInterface);

	/**
	 * This method is called to notify about an update of the meta information of a file.
	 * @param neonFile file details of the file with meta data
	 */
	void backendFileChangedEvent(TelmerexNeonFile neonFile);

	/**
	 * This method is called to notify the caller about the result of an add file request.
	 * @param status will be {@link TelmerexMobileSdkStatus#OK} if the request was successful, otherwise an SDK defined error.
	 */
	void backendRequestAddFileDoneEvent(TelmerexMobileSdkStatus status);

	/**
	 * This method is called to notify the caller about the result of a remove file request.
	 * @param status will be {@link TelmerexMobileSdkStatus#OK} if the request was successful, otherwise an SDK defined error.
	 */
	void backendRequestRemoveFileDoneEvent(TelmerexMobileSdkStatus status);
}
