/*
 * Tests OgrReader and Ogr2ogr against the installed GDAL command-line tools, using a shapefile and
 * a GML file that ogr2ogr builds once from the GeoJSON in data before any test runs. OgrReader is
 * checked through readMetaData, which gives a FileInfo of LayerInfo entries, and readFeatures,
 * which pushes each Feature to a Streamable and then signals completion. Ogr2ogr.convertTo is
 * checked for output naming, reprojection and which GDAL messages count as failures. The last
 * tests run the example program and fake another operating system through os.name.
 */
package org.sydezo.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sydezo.org.runtime.Ogr2ogr;

/**
 * Runs each job of the library against the real GDAL tools, on files made from the shipped data.
 * The example program is org.sydezo.org.Test; Test here is JUnit's.
 */
public class OgrReaderTest
{
	/** Five NTS 1:50 000 tiles in EPSG:4326; EDITION is null on 031H02 */
	private static final File DATA = new File("data/nts_snrc.geojson");

	/**
	 * As a class rule the folder exists before makeFiles runs and is deleted only after every
	 * test, so the files made there last for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built once and shared: the tests only read them, and convertTo writes its results elsewhere.
	 */
	private static File shp, gml;

	@BeforeClass
	public static void makeFiles() throws Exception
	{
		shp = make(new File(tmp.getRoot(), "decoupage.shp"), "ESRI Shapefile");
		gml = make(new File(tmp.getRoot(), "decoup.gml"), "GML");
	}

	/** Makes a file in the given format from the shipped data with the real ogr2ogr. */
	private static File make(File out, String format) throws Exception
	{
		// inheritIO sends ogr2ogr's own output to the test log, so a failed build shows GDAL's
		// reason.
		Process p = new ProcessBuilder("/usr/bin/ogr2ogr", "-f", format, out.getPath(), DATA.getPath())
				.inheritIO().start();
		// A nonzero exit fails setup instead of leaving a broken file for later tests.
		assertEquals(0, p.waitFor());
		return out;
	}

	/**
	 * Keeps streamed features in arrival order and counts completion calls, so tests can require
	 * exactly one completion, even when no feature arrives.
	 */
	private static class Collector implements Streamable
	{
		List<Feature> features = new ArrayList<Feature>();
		int completed;

		@Override
		public void streamFeature(Feature fea)
		{
			features.add(fea);
		}

		@Override
		public void streamCompleted()
		{
			completed++;
		}
	}

	private static Collector read(File file, String layer) throws IOException
	{
		Collector c = new Collector();
		new OgrReader().readFeatures(file.getPath(), c, layer);
		return c;
	}

	private static LayerInfo onlyLayer(File file) throws IOException
	{
		FileInfo info = new OgrReader().readMetaData(file.getPath());
		// The name is expected to be the bare file name, without its directory.
		assertEquals(file.getName(), info.getName());
		assertEquals(1, info.getLayers().size());
		return info.getLayers().get(0);
	}

	@Test
	public void readMetaDataOfShapefileAndGml() throws Exception
	{
		// the shapefile has "Metadata:" lines, the GML a "Geometry Column" line and a WKT with USAGE[
		checkLayer(onlyLayer(shp), "decoupage", "{NTS_SNRC=String, SHEET=Integer, EDITION=Integer}");
		// Unlike the shapefile, whose layer takes the file's name, the GML layer keeps the source
		// name and gains a gml_id field.
		checkLayer(onlyLayer(gml), "nts_snrc",
				"{gml_id=String, NTS_SNRC=String, SHEET=Integer, EDITION=Integer}");
		// "(unknown)" SRS
		assertNull(onlyLayer(make(new File(tmp.getRoot(), "nts.csv"), "CSV")).getSrsWKT());
	}

	private static void checkLayer(LayerInfo layer, String name, String schema)
	{
		assertEquals(name, layer.getLayerName());
		assertEquals(5, layer.getFeatureCount());
		Envelope e = layer.getExtent();
		assertEquals("[minx = -74.0, miny = 45.0, maxx = -72.0, maxy = 45.5]", e.toString());
		assertEquals("Polygon", layer.getGeomeryType());
		String wkt = layer.getSrsWKT();
		assertTrue(wkt, wkt.startsWith("GEOGCRS[\"WGS 84\",") && wkt.endsWith("ID[\"EPSG\",4326]]"));
		// split with limit -1 keeps trailing empty parts, so each length is the count plus one.
		// Equal counts show that the WKT, gathered from several lines of ogrinfo output, was not
		// cut off.
		assertEquals(wkt, wkt.split("\\[", -1).length, wkt.split("]", -1).length);
		assertEquals(schema, layer.getSchema().toString());
	}

	@Test
	public void readMetaDataOfInvalidFileThrows() throws Exception
	{
		File bad = tmp.newFile("bad.geojson");
		// A FeatureCollection that is never closed, so GDAL rejects it, and its message must reach
		// the IOException.
		Files.write(bad.toPath(), "{\"type\": \"FeatureCollection\", \"features\": [".getBytes());
		IOException e = assertThrows(IOException.class, () -> new OgrReader().readMetaData(bad.getPath()));
		assertTrue(e.getMessage(), e.getMessage().contains("Failed to read GeoJSON data"));
	}

	@Test
	public void readFeaturesStreamsEveryFeature() throws Exception
	{
		Collector c = read(shp, null);
		assertEquals(5, c.features.size());
		assertEquals(1, c.completed);
		// The second feature is 031H02, whose EDITION is null: the key must still be present, with
		// a null value.
		Feature f = c.features.get(1);
		assertEquals("031H02", f.getAttrValue("NTS_SNRC"));
		assertEquals("2", f.getAttrValue("SHEET"));
		assertTrue(f.getAttributes().containsKey("EDITION"));
		assertNull(f.getAttrValue("EDITION"));
		assertTrue(f.getGeometry(), f.getGeometry().trim().startsWith("POLYGON ((-73 45,"));
	}

	@Test
	public void readFeaturesOfOneLayer() throws Exception
	{
		Collector c = read(gml, "nts_snrc");
		assertEquals(5, c.features.size());
		assertEquals("nts_snrc.4", c.features.get(4).getAttrValue("gml_id"));
		assertEquals(1, c.completed);

		// An unknown layer yields no features and no exception, but completion is still signalled
		// once.
		c = read(gml, "missing");
		assertEquals(0, c.features.size());
		assertEquals(1, c.completed);
	}

	@Test
	public void convertToReprojectsInTheInputFormat() throws Exception
	{
		// the source SRS is taken over the file's own: degrees read as metres
		File out = new Ogr2ogr().convertTo(gml, "EPSG:4326", "EPSG:3857");
		assertEquals("/tmp/ogr2ogr", out.getParentFile().getParent());
		assertEquals("decoup.gml", out.getName());
		// Read as metres, x = -74 maps back to -74 / 111319.49 degrees, about -0.000665.
		assertEquals(-74 / 111319.49, onlyLayer(out).getExtent().getLowX(), 1e-5);

		// any other extension gives a shapefile, named up to the first dot
		File json = new File(tmp.getRoot(), "nts.v2.geojson");
		Files.copy(DATA.toPath(), json.toPath());
		out = new Ogr2ogr().convertTo(json, "EPSG:3857", null);
		assertEquals("nts.shp", out.getName());
		LayerInfo layer = onlyLayer(out);
		assertTrue(layer.getSrsWKT().endsWith("ID[\"EPSG\",3857]]"));
		// -74 degrees × 111319.49 metres per degree gives -8237642.32.
		assertEquals(-8237642.32, layer.getExtent().getLowX(), 0.01);
	}

	/**
	 * The timeout turns a hang on an undrained error stream into a failure.
	 */
	@Test(timeout = 30000)
	public void convertToFailsOnErrorsOnly() throws Exception
	{
		IOException e = assertThrows(IOException.class, () -> new Ogr2ogr().convertTo(shp, "EPSG:99999", null));
		assertTrue(e.getMessage(), e.getMessage().contains("ERROR 1: Failed to process SRS definition: EPSG:99999"));

		// KML output warns that it keeps EPSG:4326
		File kml = make(new File(tmp.getRoot(), "nts.kml"), "KML");
		assertEquals(5, onlyLayer(new Ogr2ogr().convertTo(kml, "EPSG:3857", null)).getFeatureCount());

		// a shapefile cannot hold -3.4e38: a warning for each feature, more than the error pipe holds,
		// then GDAL's notice that no more will be reported
		StringBuilder json = new StringBuilder("{\"type\": \"FeatureCollection\", \"features\": [");
		// Each of the 1000 features holds -3.4e38 in NODATA, which is what makes the shapefile
		// driver warn once per feature.
		for (int i = 0; i < 1000; i++)
			json.append(i == 0 ? "" : ",").append("{\"type\": \"Feature\", \"properties\": {\"NODATA\": -3.4e38}, "
					+ "\"geometry\": {\"type\": \"Point\", \"coordinates\": [-73, 45]}}");
		File nodata = tmp.newFile("nodata.geojson");
		Files.write(nodata.toPath(), json.append("]}").toString().getBytes());
		assertEquals(1000, onlyLayer(new Ogr2ogr().convertTo(nodata, "EPSG:3857", null)).getFeatureCount());
	}

	@Test
	public void exampleProgramReadsCountsAndReprojects() throws Exception
	{
		// The example program reads these fixed paths. Files are made only when absent, so later
		// runs reuse them.
		File dir = new File("/test_data/nts_snrc");
		dir.mkdirs();
		File shp = new File(dir, "decoupage_snrc50k_2.shp"), gml = new File(dir, "decoup.gml");
		if (!shp.exists())
			make(shp, "ESRI Shapefile");
		if (!gml.exists())
			make(gml, "GML");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes the buffer hold everything printed before it is read. The finally block
		// restores stdout even if main throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			org.sydezo.org.Test.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String printed = buf.toString();
		// Splitting with limit -1 and subtracting one counts occurrences: "aXbX" split on X gives
		// three parts, so two.
		assertEquals(printed, 2, printed.split("Feature found:5\n", -1).length - 1);
		assertEquals(printed, 2, printed.split("File:decoupage_snrc50k_2.shp\n", -1).length - 1);
		assertEquals(printed, 2, printed.split("File:decoup.gml\n", -1).length - 1);
		assertEquals(printed, 2, printed.split("ID\\[\"EPSG\",900913]]\n", -1).length - 1);
	}

	@Test
	public void noToolsForThisOs() throws Exception
	{
		String os = System.getProperty("os.name");
		// Changes os.name for the whole JVM, so the finally block must restore it or later tests
		// would find no tools.
		System.setProperty("os.name", "Windows 10");
		try
		{
			IOException e = assertThrows(IOException.class, () -> new OgrReader().readMetaData(shp.getPath()));
			assertEquals("ogrinfo not found", e.getMessage());
			Collector c = read(shp, null);
			// A zero sum means readFeatures neither streamed a feature nor signalled completion,
			// and it did not throw either.
			assertEquals(0, c.features.size() + c.completed);
			e = assertThrows(IOException.class, () -> new Ogr2ogr().convertTo(shp, "EPSG:3857", null));
			assertEquals("Ogr2ogr not found", e.getMessage());
		}
		finally
		{
			System.setProperty("os.name", os);
		}
	}
}
