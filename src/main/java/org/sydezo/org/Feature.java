package org.sydezo.org;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature is a Row in a Layer table.
 * 
 */
public class Feature
{
	// one row has many column.
	private Map<String, String> attributes = new HashMap<String, String>();
	//geometry WKT
	private String geometry;

	//attribute = {date:2010,name:CENTRAL,pop:232}
	public void setAttribute(String attribute, String val)
	{
		// A repeated attribute name replaces the earlier value. val is null when ogrinfo printed
		// "(null)".
		attributes.put(attribute, val);
	}

	/**
	 * Returns the field itself, not a copy, so callers' changes alter this feature.
	 */
	public Map getAttributes()
	{
		return attributes;
	}

	public Object getAttrValue(String key)
	{
		return attributes.get(key);
	}
	
	
	public void setGeometry(String line)
	{
		geometry = line;
	}

	public String getGeometry()
	{
		return geometry;
	}

	@Override
	public String toString()
	{
		return attributes.toString() + "\n" + geometry;
	}

}
