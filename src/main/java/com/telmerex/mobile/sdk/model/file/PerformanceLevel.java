package com.telmerex.mobile.sdk.model.file;

/**
 * Values of performance setting.
 * 
 *
 */
public enum PerformanceLevel
{
	/**
	 * Labels match the constant names exactly, so toString and name() give the same text.
	 */
	high("high"),
	medium("medium"),
	low("low"),
	ultralow("ultralow");
	
	// The string value for the given enum type.
	private String label;
	
	private PerformanceLevel(final String label)
	{
		this.label = label;
	}
	
	/**
	 * Gets the label.
	 *
	 * @return String
	 */
	public String getLabel()
	{
		return this.label;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString()
	{
		// Returns the lower-case label, which here is the same as name().
		return getLabel();
	}
}
