package org.sydezo.org.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.sydezo.org.Feature;
import org.sydezo.org.FileInfo;
import org.sydezo.org.LayerInfo;
import org.sydezo.org.Streamable;

public class OgrInfo {
	private static final String COMMAND = "ogrinfo";

    /**
     * Inspect a file and return the Layers, SRS, Extents, etc
     * @param file: to inspect
     * @return @FileInfo
     * @throws IOException 
     */
	public FileInfo info(File file) throws IOException
	{
		// Runs ogrinfo once to list layers, then once per layer. Layers keep listing order.
		String commandPath = RuntimeFactory.getCommandPath(COMMAND);
		if (commandPath != null)
		{

			ArrayList<String> arrlLayers = getLayers(commandPath,file);
			
			FileInfo fInfo = new FileInfo();
			fInfo.setName(file.getName());
			for (String layer : arrlLayers)
			{
				String[] arrG = new String[4]; 
				arrG[0] = commandPath;
				// -so asks ogrinfo for the layer summary without the features.
				arrG[1] = "-so";
				arrG[2] = file.getAbsolutePath();
				arrG[3] = layer;
				System.err.println("Execute Runtime:"+Arrays.asList(arrG));
				Process p = Runtime.getRuntime().exec(arrG);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line;

				LayerInfo layerInfo = new LayerInfo();
				layerInfo.setLayerName(layer);
				// Lines before "Layer name" are ignored. After it, any line that matches no known
				// key is read as an attribute.
				boolean bListen = false;
				while ((line = stdInput.readLine()) != null)
				{
					//waiting for the "Layer name" line...
					if (!bListen && line.startsWith("Layer name"))
					{
						bListen = true;
						continue;
					}
					
					if (bListen)
					{
						if (line.startsWith("Geometry:"))
						{
							layerInfo.setGeometryType(parseSummaryValue(line));
						}
						else if (line.startsWith("Feature Count"))
						{
							layerInfo.setFeatureCount(parseSummaryValue(line));
						}
						else if (line.startsWith("Extent"))
						{
							// Passes the whole line; setExtent finds the brackets itself.
							layerInfo.setExtent(line);
						}
						else if (line.startsWith("Layer SRS WKT"))
						{
							//new line
							line = stdInput.readLine();
							// The WKT starts on the next line. "(unknown)" or end of output leaves
							// srsWkt null.
							if (line != null && line.equals("(unknown)") == false)
							{
								StringBuilder buff = new StringBuilder();
								buff.append(line);
								//wkt: to only one line!
								boolean bStop = false;
								// The WKT spans several lines. They are joined with no separator
								// until a line that ends with neither a comma nor "[".
								while(!bStop && (line = stdInput.readLine()) != null){
									buff.append(line);
									if(line.charAt(line.length()-1)!=',' && line.charAt(line.length()-1)!='['){
										bStop = true;
									}
								}
								layerInfo.setSrsWKT(buff.toString());
							}
						}
						else if (line.startsWith("Metadata:") || line.startsWith("Data axis to CRS axis mapping"))
						{
							// not attributes: the metadata items after "Metadata:" have no colon
							// and are dropped below.
						}
						else
						{// attributes!
							// A line without a colon gives a null name and is dropped by
							// addAttribute.
							layerInfo.addAttribute(parseSummaryAttr(line),
									parseSummaryValue(line));
						}
					}

				}
				// stderr is only printed and read after stdout ends; it never fails the call.
				while ((line = stdError.readLine()) != null){
					System.out.println(line);
				}
				
				stdError.close();
				stdInput.close();
				fInfo.addLayerInfo(layerInfo);
			}
			return fInfo;
		}
		else
		{
			throw new IOException("ogrinfo not found");
		}
	}

	/**
	 * Text before the first colon, e.g. "POP: Integer (10.0)" gives "POP". null when there is no
	 * colon.
	 */
	private static String parseSummaryAttr(String line)
	{
		int index = line.indexOf(":");
		if (index != -1)
		{
			return line.substring(0, index);
		}
		return null;
	}

	/**
	 * Text from two characters after the colon up to the space before the last "(". "POP: Integer
	 * (10.0)" gives "Integer". "Feature Count: 42" gives "42".
	 */
	private static String parseSummaryValue(String line)
	{
		int index = line.indexOf(":");
		if (index != -1)
		{
			int iBracketsIndex = line.lastIndexOf("(");
			if (iBracketsIndex > 0)
			{
				return line.substring(index + 2, iBracketsIndex - 1);
			}
			else
			{
				return line.substring(index + 2);
			}
		}
		return null;
	}

	/**
	 * ogrinfo on the bare file lists layers from the line starting "1:". Example "1: roads (Line
	 * String)" gives "roads".
	 */
	private ArrayList<String> getLayers(String commandPath, File file) throws IOException
	{
		String[] arrG = new String[2];
		arrG[0] = commandPath;
		arrG[1] = file.getAbsolutePath();
		
		System.err.println("Execute Runtime:"+Arrays.asList(arrG));
		Process p = Runtime.getRuntime().exec(arrG);
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
		BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

		boolean bRead = false;
		String line;
		ArrayList<String> arrlLay = new ArrayList<String>();
		while ((line = stdInput.readLine()) != null)
		{
			// layers are listed from the line starting with "1:", empty lines are skipped
			if (line.startsWith("1:"))
				bRead = true;

			if (bRead)
			{
				// Once listing starts, every non-empty line is taken as a layer.
				if (line.length() > 0)
				{
					int iStartIndex = line.indexOf(":") + 2;

					int iBracketsIndex = line.lastIndexOf("(");
					String layer = null;
					if (iBracketsIndex > 0)
					{
						layer = line.substring(iStartIndex, iBracketsIndex - 1);
					}
					else
					{
						layer = line.substring(iStartIndex);
					}
					if (layer != null && layer.length() > 0)
					{
						System.out.println("layer=" + layer);
						arrlLay.add(layer);
					}

				}
			}
		}
		StringBuilder b = new StringBuilder();
		while ((line = stdError.readLine()) != null)
		{
			b.append(line);
		}
		stdError.close();
		stdInput.close();
		// Any stderr output, even a warning, aborts with the text as the message.
		if(b.length()>0){
			throw new IOException(b.toString());
		}
		return arrlLay;
	}

	/**
	 * Read all or one layer of the file.
	 * @param file: from which we read the features
	 * @param stream: interface to stream the features to.
	 * @param layer: if null, we pick all the layers
	 * @throws IOException 
	 */
	public void readFeatures(File file, Streamable stream,String layer) throws IOException
	{
		String commandPath = RuntimeFactory.getCommandPath(COMMAND);
		// With no ogrinfo path for this OS the method returns silently; the stream is never
		// called.
		if(commandPath!=null){
			String[] arrG = new String[3]; 
			arrG[0] = commandPath;
			arrG[1] = file.getAbsolutePath();
			
			// "-al" lists every layer; otherwise only the named one.
			arrG[2] = layer==null? "-al" : layer;
			
			System.err.println("Execute Runtime:"+Arrays.asList(arrG));
			Process p = Runtime.getRuntime().exec(arrG);

		    BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String s;
			while ((s = stdInput.readLine()) != null)
			{
				// parseFeature consumes the reader up to the empty line ending this block.
				if (s.startsWith("OGRFeature"))
				{
					Feature fea = parseFeature(stdInput);
					if (fea != null)
					{
						stream.streamFeature(fea);
					}
				}
			}
			// Called after stdout ends and before stderr is read.
			stream.streamCompleted();

			while ((s = stdError.readLine()) != null)
			{
				System.err.println(s);
			}
			stdError.close();
			stdInput.close();
		}
		
	}

	/*
	 * OGRFeature(NL_501c):226
	 ID (Integer) = 226
	 XMLMETAEN (String) = (null)
	 DATECRENM (String) = 060123
	 DATEVALID (String) = 2006/06/15
	 POP_TOT (Integer) = 781459
	 INSEE (String) = 719
	 POS_LEG_C (String) = 507
	 POS_LEG_L (String) = 239036
	 POS_LEG_S (String) = 499408
	 POS_LEG_CO (String) = Ain
	 POS_LEG_ (String) = 156
	 LONGDMS (Real) = 4
	 LATDMS (Real) = 60
	 LONGDD (Real) = 5.5
	 LATDD (Real) = 46.1
	 DPRST (String) = 1612
	 SPRST (String) = 11230
	 SOURCEPOP (String) = Recensement Population Municipale 2006
	 Name (String) = FAVERGES
	 POINT (5.5000 46.1000)
	 */
	private Feature parseFeature(BufferedReader stdInput) throws IOException
	{
		Feature fea = new Feature();
		String line;
		// Stops at the first empty line or at end of output.
		while ((line = stdInput.readLine())!=null && line.length() > 0)
		{
			//reads the lines after "OGRFeature" until an empty line
			int equal = line.indexOf("=");
			// Lines without "=" are taken as geometry WKT; a later one replaces an earlier one.
			if(equal != -1){
				//example: "  ID (Integer) = 226" gives ID = 226
				String val = line.substring(equal + 2);
				if (val.equals("(null)"))
					val = null;
				
				int iBacket = line.indexOf("(");
				//2 => skip the leading spaces, -1 => drop the space before "("
				String attribute = line.substring(2,iBacket-1);
				// attribute = {date:2010,name:CENTRAL,pop:232}
				fea.setAttribute(attribute, val);
			}else{
				//geometry: line
				fea.setGeometry(line);
			}
		}
		return fea;
	}

}
