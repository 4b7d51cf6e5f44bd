package org.sydezo.org.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;

public class Ogr2ogr {
	public final static String COMMAND = "ogr2ogr";
    
	/**
	 * Return the format OGR of a file base on is extension.
	 * @param ext
	 * @return
	 */
	private String[] getOutFormatFromExtension(String ext){
		// Unknown extensions fall back to shapefile output, so the output format can differ from
		// the input.
		if(ext.equalsIgnoreCase(".gml")){
			return new String[]{"GML", ".gml"};
		}else if(ext.equalsIgnoreCase(".kml")){
			return new String[]{"KML", ".kml"};
		}else if(ext.equalsIgnoreCase(".csv")){
			return new String[]{"CSV", ".csv"};
		}else if(ext.equalsIgnoreCase(".shp")){
			return new String[]{"ESRI Shapefile", ".shp"};
		}
		
		return new String[]{"ESRI Shapefile", ".shp"};// shapefiles by default
	}
	
	/**
	 * Reproject a datasource, keeping the format given by its extension.
	 * @param file: to convert 
	 * @param target_srs: the target SRS
	 * @param source_srs: the source SRS, may be null
	 * @return the converted file
	 * @throws IOException 
	 */
    public File convertTo(File file,String target_srs,String source_srs) throws IOException{
    	 // The name must contain a dot, otherwise substring gets -1 and throws.
    	 int iDot = file.getName().lastIndexOf(".");
    	 String[] outFormat = getOutFormatFromExtension(file.getName().substring(iDot));
    	 
    	 String commandPath = RuntimeFactory.getCommandPath(COMMAND);
    	 if(commandPath != null){
    		 //create a temporary path for the converted file.
    		 String path = "/tmp/ogr2ogr/"+ Calendar.getInstance().getTimeInMillis()+ "/";
    		 File parent = new File(path);
    		 parent.mkdirs();
    		 // Base name runs up to the first dot, so "a.b.gml" becomes "a.gml".
    		 path = path + file.getName().substring(0, file.getName().indexOf("."))+ outFormat[1];
    		 
    		 // Seven arguments, or nine when -s_srs and its value are appended.
    		 String[] arrG = source_srs==null? new String[7] : new String[9]; 
    		 arrG[0] = commandPath;
    		 arrG[1] = "-f";
    		 arrG[2] = outFormat[0];
    		 arrG[3] = path;
    		 arrG[4] = file.getAbsolutePath();
    		 arrG[5] = "-t_srs";
    		 arrG[6] = target_srs;
    		 if(source_srs!=null){
    			 arrG[7] = "-s_srs";
        		 arrG[8] = source_srs;
    		 }
    		 
    		 System.err.println("Execute Runtime:"+Arrays.asList(arrG));
    		 Process p = Runtime.getRuntime().exec(arrG);
    		BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line;
			// stdout is printed on its own thread while stderr is read below, so neither pipe can
			// fill up and block ogr2ogr.
			Thread outPrinter = new Thread(() -> stdInput.lines().forEach(System.out::println));
			outPrinter.start();
			boolean bErr = false;
			StringBuilder buf = new StringBuilder();
			// Any stderr line not starting with "warning" (case-insensitive) marks failure, but for
			// GDAL's notice that more than 1000 errors or warnings were reported: an error among
			// them has already marked it. Every line, warnings included, goes into the exception
			// message.
			while ((line = stdError.readLine()) != null)
			{
				//warnings are not errors, e.g.:
				//Warning 1: -s_srs ignored since a SRS has been found in the input file.
				if(!bErr && !line.toLowerCase().startsWith("warning") && !line.startsWith("More than ")){
					bErr = true;
				}
				buf.append(line);
				buf.append("\n");
			}
			try
			{
				outPrinter.join();
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
			stdError.close();
			stdInput.close();
			if (bErr)
				throw new IOException("Error throw by ogr2ogr: "+buf.toString());
    		 return new File(path);
    	 }else{
    		 throw new IOException("Ogr2ogr not found");
    	 }
    }

}
