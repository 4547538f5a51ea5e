package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkFileAddressingMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;

/**
 * This interface will be notified on reader events.
 */
public interface TelmerexReaderEventListener extends TelmerexMobileSdkBaseEventListener {

	/**
	 * This function is called when a reader is connected to the device.
	 * @param readerId the unique reader unique id for identification
	 * @param addressingMode current file addressing mode of the reader
	 * @param maxMessageSize max supported message size of the reader
	 * @param rfInterface the rf interface that was used to establish the connection
	 */
	void readerConnectEvent(long readerId, TelmerexMobileSdkFileAddressingMode addressingMode, int maxMessageSize, RfInterface rfInterface);

	/**
	 * This method is called when a reader polls for an LC message.
	 * @param lcMessageMode message mode
	 * @param rfInterface the rf interface that was used
	 */
	void readerLcMessagePollingEvent(LcMessageMode lcMessageMode, RfInterface rfInterface);

	/**
	 * This method is called when a reader sends an LC message.
	 * @param lcMessage the content of the LC message
	 * @param lcMessageMode message mode
	 * @param rfInterface the rf interface that was used
	 */
	void readerLcMessageEvent(byte[] lcMessage , LcMessageMode lcMessageMode, RfInterface rfInterface);
}
