/*
 * Holds one typed metadata value, with the type tag saying which of the string, long or base64
 * fields is meaningful. Each setter resets all three fields before storing, so a value from an
 * earlier call never leaks into the new one.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileMetaValue;
import com.telmerex.mobile.sdk.model.file.ValueType;

public final class MetaValueImpl implements TelmerexNeonFileMetaValue
{
	private ValueType type;
	private String stringValue;
	private Long longValue;
	private String base64Value;

	/**
	 * Getters return empty strings, zero and unknownValue until a setter runs.
	 */
	public MetaValueImpl()
	{
		this.stringValue = "";
		this.longValue = 0L;
		this.base64Value = "";
		this.type = ValueType.unknownValue;
	}

	@Override
	public ValueType getType()
	{
		return type;
	}

	@Override
	public String getStringValue()
	{
		return stringValue;
	}

	@Override
	public Long getLongValue()
	{
		return longValue;
	}

	@Override
	public String getBase64binaryValue()
	{
		return base64Value;
	}

	public void setStringValue(String value, ValueType type)
	{
		this.type = type;
		this.stringValue = "";
		this.longValue = 0L;
		this.base64Value = "";
		if(type == ValueType.stringValue)
		{
			this.stringValue = value;
		}
		else if(type == ValueType.base64Value)
		{
			this.base64Value = value;
		}
		else
		{
			// A type other than stringValue or base64Value, such as longValue, becomes
			// unknownValue and the passed value is dropped.
			this.type = ValueType.unknownValue;
		}
	}

	public void setLongValue(long value, ValueType type)
	{
		this.type = type;
		this.stringValue = "";
		this.longValue = 0L;
		this.base64Value = "";
		if(type == ValueType.longValue)
		{
			this.longValue = value;
		}
		else
		{
			this.type = ValueType.unknownValue;
		}
	}
}
