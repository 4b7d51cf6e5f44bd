/*
 * Runs a manual check on two fixed files: for each it prints the ogrinfo summary, counts the
 * streamed features and prints the count on completion, then reprojects the file to EPSG:900913
 * with ogr2ogr and prints the summary of the copy.
 */
package org.sydezo.org;

import java.io.File;
import java.io.IOException;

import org.sydezo.org.runtime.Ogr2ogr;
import org.sydezo.org.runtime.OgrInfo;

public class Test {

	static int cpt = 0;
	
	public static void main(String[] args) throws InterruptedException, IOException {
		
		// cpt is a static counter shared with the anonymous Streamable, so each file resets it
		// first.
		cpt = 0;
		String path = "/test_data/nts_snrc/decoupage_snrc50k_2.shp";
		testFile(path, null);

		cpt = 0;
		System.out.println("GML!!");		
		path = "/test_data/nts_snrc/decoup.gml";
				
		testFile(path,"EPSG:4326");
		
		
	}

	private static void testFile(String path, String crs) throws IOException, InterruptedException {
		FileInfo info = new OgrInfo().info(new File(path));
		System.out.println(info);

		new OgrInfo().readFeatures(new File(path), new Streamable()
		{

			@Override
			public void streamFeature(Feature fea)
			{
				cpt++;
			}

			@Override
			public void streamCompleted()
			{
				System.out.println("Feature found:" + cpt);
			}
		}, null);
		
		File conv = new Ogr2ogr().convertTo(new File(path),"EPSG:900913", crs);
		FileInfo infoC = new OgrInfo().info(conv);
		System.out.println("*** 900913");
		System.out.println(infoC);
	}

}
