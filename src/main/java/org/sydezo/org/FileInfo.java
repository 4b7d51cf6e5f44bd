package org.sydezo.org;

import java.util.ArrayList;
import java.util.List;

/**
 * FileInfo contains the information of a file (e.g shapefiles, gml): its name and its layers.
 * 
 */
public class FileInfo
{
	/** Name of the file */
	private String name;

	/** Layers of the file, in the order they are added */
	private List<LayerInfo> layers = new ArrayList<LayerInfo>();

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addLayerInfo(LayerInfo layer)
	{
		layers.add(layer);
	}

	public List<LayerInfo> getLayers()
	{
		return layers;
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("File:");
		buf.append(name);
		for (LayerInfo layer : layers)
		{
			buf.append("\n");
			buf.append(layer);
		}
		return buf.toString();
	}
}
