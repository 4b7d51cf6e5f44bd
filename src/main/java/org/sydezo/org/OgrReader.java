package org.sydezo.org;

import java.io.File;
import java.io.IOException;

import org.sydezo.org.runtime.OgrInfo;

/**
 * OgrReader is the library main entry for this java wrapper.
 * 
 *
 */
public class OgrReader
{

	/**
	 * Stream the features of the file.
	 * @param path
	 *            file path
	 * @param stream
	 *            to stream features.
	 * @param layer
	 *            if the layer is null, then all the layers will be streamed.
	 */
	public void readFeatures(String path, Streamable stream, String layer) throws IOException
	{
		// Runs ogrinfo -al on the file, or only the named layer. When no ogrinfo path is known for
		// this OS, nothing is streamed and streamCompleted is never called.
		OgrInfo ogr = new OgrInfo();
		ogr.readFeatures(new File(path), stream, layer);
	}

	/**
	 * Inspect the file to retrieve the layers, attributes, srs, etc.
	 * 
	 * @param path
	 *            : the file path.
	 * @return {@link FileInfo}
	 * @throws IOException
	 */
	public FileInfo readMetaData(String path) throws IOException
	{
		OgrInfo ogr = new OgrInfo();
		// Throws IOException when ogrinfo has no path on this OS.
		return ogr.info(new File(path));
	}

}
