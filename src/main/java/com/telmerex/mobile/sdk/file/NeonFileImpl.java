/*
 * Describes one neon file as a read-only view whose fields are filled by setters, mostly
 * package-private, and read through the interface getters. The byte file id and the definition
 * name may each be absent: their has-methods test for null, and their getters substitute an empty
 * array or an empty string. Metadata is a map of typed values, and the typed accessors check the
 * stored tag first, returning an empty string or zero for a missing key or a tag mismatch.
 * Equality and hashing use only the project id, the file id bytes and the definition name.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileMetaValue;
import com.telmerex.mobile.sdk.model.file.ValueType;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.core.SdkUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the TelmerexNeonFile view. Fields are filled through package-private setters and
 * read through the interface getters.
 */
public final class NeonFileImpl implements TelmerexNeonFile
{
	/**
	 * Null means no file id; the setter stores the caller's array as given.
	 */
	private byte[] fileId = null;
	private String fileDefinitionName;
	private String displayName;
	private String description;
	private long lcProjectId;
	private TelmerexNeonFileState fileState;
	private boolean mobileAppDefault;
	private boolean lcProjectDefault;
	private boolean activated;
	private boolean containsVcp;
	private long metaDataVersion;
	private List<RfInterface> activeInterfaces;
	private Map<String, TelmerexNeonFileMetaValue> metaData;
	private String iconData;

	@Override
	public boolean hasFileId()
	{
		return this.fileId != null;
	}

	@Override
	public boolean hasFileDefinitionName()
	{
		return this.fileDefinitionName != null;
	}

	@Override
	public byte[] getFileId()
	{
		if(!this.hasFileId())
		{
			return new byte[0];
		}

		// A clone is returned so callers cannot change the stored id bytes.
		return this.fileId.clone();
	}

	@Override
	public String getFileDefinitionName()
	{
		if(!this.hasFileDefinitionName())
		{
			return "";
		}

		return this.fileDefinitionName;
	}

	@Override
	public long getLcProjectId()
	{
		return lcProjectId;
	}

	@Override
	public TelmerexNeonFileState getFileState()
	{
		return fileState;
	}

	@Override
	public long getMetaDataVersion()
	{
		return metaDataVersion;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getIconData()
	{
		return iconData;
	}

	@Override
	public boolean containsVcp()
	{
		return this.containsVcp;
	}

	@Override
	public List<RfInterface> getActiveInterfaces()
	{
		return activeInterfaces;
	}

	@Override
	public boolean hasMetaDataValue(String key)
	{
		// Requires setMetaData to have been called, since the map is read here without a null
		// check.
		return metaData.containsKey(key);
	}

	@Override
	public ValueType getMetaDataType(String key)
	{
		if(!hasMetaDataValue(key))
		{
			return ValueType.unknownValue;
		}
		else
		{
			return metaData.get(key).getType();
		}
	}

	@Override
	public String getMetaDataStringValue(String key)
	{
		// Example: a key holding a long value has type longValue, which is not stringValue, so
		// this returns an empty string rather than the number.
		if(getMetaDataType(key) != ValueType.stringValue)
		{
			return "";
		}

		return metaData.get(key).getStringValue();
	}

	@Override
	public long getMetaDataLongValue(String key)
	{
		if(getMetaDataType(key) != ValueType.longValue)
		{
			return 0L;
		}

		return metaData.get(key).getLongValue();
	}

	@Override
	public String getMetaDataBase64BinaryValue(String key)
	{
		if(getMetaDataType(key) != ValueType.base64Value)
		{
			return "";
		}

		return metaData.get(key).getBase64binaryValue();
	}

	@Override
	public Map<String, TelmerexNeonFileMetaValue> getMetaData()
	{
		return metaData;
	}

	@Override
	public boolean isMobileAppDefault()
	{
		return mobileAppDefault;
	}

	@Override
	public boolean isLcProjectDefault()
	{
		return lcProjectDefault;
	}

	@Override
	public boolean isActivated()
	{
		return activated;
	}

	@Override
	public String toString()
	{
		// A non-empty display name wins. Otherwise the hex file id is preferred over the
		// definition name, and with neither the identification part stays empty.
		final String displayName = this.getDisplayName();
		if(displayName != null && !displayName.isEmpty())
		{
			return "TELMEREX neon file with display name " + displayName + ", state " + this.fileState;
		}
		else
		{
			String identificationInfo = "";
			if(this.hasFileId())
			{
				identificationInfo = "file id: " + SdkUtils.toHexString(this.getFileId());
			}
			else if(this.hasFileDefinitionName())
			{
				identificationInfo = "file def. name: " + this.getFileDefinitionName();
			}

			return "TELMEREX neon file with " + identificationInfo + ", state " + this.fileState;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}

		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		NeonFileImpl f = (NeonFileImpl) o;

		// The primitive comparison runs before the array and string comparisons. fileId is
		// compared by content, and two null ids count as equal.
		if(lcProjectId != f.lcProjectId)
		{
			return false;
		}

		if(!Arrays.equals(fileId, f.fileId))
		{
			return false;
		}

		return fileDefinitionName != null ? fileDefinitionName.equals(f.fileDefinitionName) : f.fileDefinitionName == null;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit project id into 32 bits by XOR of its halves, as Long.hashCode does:
		// for id (1 << 32) | 5 the halves 1 and 5 give 4. The same three fields as in equals are
		// then mixed with multiplier 53, so equal files hash equally.
		int result = (int) (lcProjectId ^ (lcProjectId >>> 32));
		result = 53 * result + (fileId != null ? Arrays.hashCode(fileId) : 0);
		result = 53 * result + (fileDefinitionName != null ? fileDefinitionName.hashCode() : 0);
		return result;
	}

	void setFileId(byte[] fileId)
	{
		// No copy is made, so later changes to the passed array show through hasFileId, equals and
		// hashCode.
		this.fileId = fileId;
	}

	void setFileDefinitionName(String fileDefinitionName)
	{
		this.fileDefinitionName = fileDefinitionName;
	}

	void setLcProjectId(long lcProjectId)
	{
		this.lcProjectId = lcProjectId;
	}

	void setFileState(TelmerexNeonFileState fileState)
	{
		this.fileState = fileState;
	}

	void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	void setDescription(String description)
	{
		this.description = description;
	}

	public void setIconData(String iconData)
	{
		this.iconData = iconData;
	}

	void setContainsVcp(boolean containsVcp)
	{
		this.containsVcp = containsVcp;
	}

	void setActiveInterfaces(List<RfInterface> activeInterfaces)
	{
		this.activeInterfaces = activeInterfaces;
	}

	void setMetaDataVersion(long metaDataVersion)
	{
		this.metaDataVersion = metaDataVersion;
	}

	void setMetaData(Map<String, TelmerexNeonFileMetaValue> metaData)
	{
		// The map is kept by reference; every metadata lookup reads it directly, and getMetaData
		// returns this same map.
		this.metaData = metaData;
	}

	void setMobileAppDefault(boolean mobileAppDefault)
	{
		this.mobileAppDefault = mobileAppDefault;
	}

	void setLcProjectDefault(boolean lcProjectDefault)
	{
		this.lcProjectDefault = lcProjectDefault;
	}

	void setActivated(boolean activated)
	{
		this.activated = activated;
	}
}
