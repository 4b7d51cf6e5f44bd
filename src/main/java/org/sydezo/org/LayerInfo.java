/*
 * Gathers the summary of one layer while OgrInfo.info reads ogrinfo -so output line by line: name,
 * geometry type, feature count, extent, SRS WKT and a schema mapping attribute names to types in
 * insertion order. The count and extent setters parse raw text and keep the old value when it is
 * not numeric.
 */
package org.sydezo.org;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LayerInfo contains the information of a layer of a file (e.g shapefiles, gml)
 * 
 */
public class LayerInfo
{
	/** Name of the layer */
	private String name;

	/** Number of feature in the layer */
	private int feature_count;

	/** Boundary of the layer */
	private Envelope extent;

	/** Geometry of the layer */
	private String geometry_type;

	/** Schema of the layer */
	private HashMap<String, String> schema = new LinkedHashMap<String, String>();

	/** Spatial Reference System of the layer */
	private String srsWkt;

	public void setLayerName(String layer)
	{
		this.name = layer;
	}

	public String getLayerName()
	{
		return name;
	}

	public void setGeometryType(String val)
	{
		this.geometry_type = val;
	}

	public String getGeomeryType()
	{
		return geometry_type;
	}

	/**
	 * Gets the text after the colon, e.g. "12"; null or non-numeric text leaves the count as it
	 * was, 0 by default.
	 */
	public void setFeatureCount(String val)
	{
		if (val != null)
		{
			try
			{
				feature_count = Integer.valueOf(val);
			}
			catch (NumberFormatException nfe)
			{
				//ignored.
			}
		}
	}

	public int getFeatureCount()
	{
		return feature_count;
	}

	public void setExtent(String val)
	{
		if (val != null)
		{
			// format: "extent: (1.0, 1.0) - (2.0, 2.0)"
			int indexFirstOpenBracket = val.indexOf("(");
			int indexFirstComma = val.indexOf(",");
			int indexFirstCloseBracket = val.indexOf(")");
			int indexLastOpenBracket = val.lastIndexOf("(");
			int indexLastComma = val.lastIndexOf(",");

			// For "Extent: (1.0, 2.0) - (3.0, 4.0)" this gives "1.0", "2.0" past the comma and
			// space, "3.0", and " 4.0" with the last ")" dropped; Double.valueOf trims the space.
			String lowX = val.substring(indexFirstOpenBracket + 1,
					indexFirstComma);
			String lowY = val
					.substring(indexFirstComma + 2, indexFirstCloseBracket);

			String maxX = val.substring(indexLastOpenBracket + 1,
					indexLastComma);
			String maxY = val.substring(indexLastComma + 1, val.length() - 1);

			// A non-numeric coordinate leaves extent unchanged.
			try
			{
				extent = new Envelope(Double.valueOf(lowX), Double
						.valueOf(lowY), Double.valueOf(maxX), Double
						.valueOf(maxY));
			}
			catch (NumberFormatException nfe)
			{
				//ignored.
			}

		}
	}

	public Envelope getExtent()
	{
		return extent;
	}

	public void setSrsWKT(String wkt)
	{
		this.srsWkt = wkt;
	}

	public String getSrsWKT()
	{
		return srsWkt;
	}

	public Map<String, String> getSchema()
	{
		return schema;
	}

	/**
	 * A null name or type, as OgrInfo passes for a line with no colon, is skipped; a repeated name
	 * replaces its type but keeps its first place.
	 */
	public void addAttribute(String attr, String type)
	{
		if (attr != null && type != null)
		{
			schema.put(attr, type);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("Layer:");
		buf.append(name);
		buf.append("\nFeature Count:");
		buf.append(feature_count);
		buf.append("\nExtent:");
		buf.append(extent);
		buf.append("\nGeometry:");
		buf.append(geometry_type);
		buf.append("\nSRS WKT:");
		buf.append(srsWkt);
		buf.append("\nAttributes:");
		buf.append(schema);
		return buf.toString();

	}
}
