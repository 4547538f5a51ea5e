package com.telmerex.mobile.sdk.api.types;

import com.telmerex.mobile.sdk.model.file.ValueType;

import java.util.List;
import java.util.Map;

/**
 * Will be provided with callbacks containing file events.
 */
public interface TelmerexNeonFile {

	/**
	 * Use this to check if the file is activated
	 * @return true if file is active, otherwise false.
	 */
	boolean isActivated();

	/**
	 * Use this to check if the file is a default lc project file
	 * @return true if file is a default lc project file, otherwise false
	 */
	boolean isLcProjectDefault();

	/**
	 * Use this to check if the file is a default mobile app file
	 * @return true if file is a default mobile app file, otherwise false
	 */
	boolean isMobileAppDefault();

	/**
	 * Use this to get the lc project id
	 * @return id of the lc project
	 */
	long getLcProjectId();

	/**
	 * Use this to get the metadata version
	 * @return version of the file's metadata
	 */
	long getMetaDataVersion();

	/**
	 * Use this to check if there is metadata defined for a given key.
	 * @param key identifier for the metadata value
	 * @return true if there is such metadata, otherwise false
	 */
	boolean hasMetaDataValue(String key);

	/**
	 * Use this to get the state of the file
	 * @return the {@link TelmerexNeonFileState} of the file
	 */
	TelmerexNeonFileState getFileState();

	/**
	 * Use this to get the active interfaces of the file
	 * @return A list of all active {@link RfInterface}s for this file
	 */
	List<RfInterface> getActiveInterfaces();

	/**
	 * Use this to check if file contains a vcp.
	 * @return true if file contains a vcp, otherwise false
	 */
	boolean containsVcp();

	/**
	 * Use this to get the string of the file's description
	 * @return description of the file
	 */
	String getDescription();

	/**
	 * Use this to get the string of the file's displayName
	 * @return displayName of the file
	 */
	String getDisplayName();

	/**
	 * Use this to get the icon data of the file
	 * @return the iconData
	 */
	String getIconData();

	/**
	 * Use this to get all meta data of the file
	 * @return a map containing pairs of type {@link String}, {@link TelmerexNeonFileMetaValue}.
	 */
	Map<String, TelmerexNeonFileMetaValue> getMetaData();

	/**
	 * Use this to get the meta data value type for the given key
	 * @param key identifier for the metadata value
	 * @return {@link ValueType} metadata value type
	 */
	ValueType getMetaDataType(String key);

	/**
	 * Use this to get the meta data String value for the given key
	 * @param key identifier for the metadata value
	 * @return metadata value as String
	 */
	String getMetaDataStringValue(String key);

	/**
	 * Use this to get the meta data Base64 binary value for the given key
	 * @param key identifier for the metadata value
	 * @return metadata value as Base64 binary data
	 */
	String getMetaDataBase64BinaryValue(String key);

	/**
	 * Use this to get the meta data long value for the given key
	 * @param key identifier for the metadata value
	 * @return metadata value as long
	 */
	long getMetaDataLongValue(String key);

	/**
	 * Use this to check if the file has a fileDefinitionName
	 * @return true if the file has a fileDefinitionName, otherwise false
	 */
	boolean hasFileDefinitionName();

	/**
 	 * Use this to get the fileDefinitionName associated with this file
	 * @return A string representing the given fileDefinitionName
	 */
	String getFileDefinitionName();

	/**
	 * Use this to check if the file has a file id
	 * @return true if the file has a file id, otherwise false
	 */
	boolean hasFileId();

	/**
	 * Use this to get the file id as byte array
	 * @return the file id as byte array
	 */
	byte[] getFileId();

}
