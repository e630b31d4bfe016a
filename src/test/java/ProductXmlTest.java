/*
 * Drives the product XML checks against a small product.xml that holds version 5.0 and edition
 * base. xmlAttributes points the update at that file through $<target> and turns on
 * xtr_AddHistory, so an update carrying it is checked against the file and, on success, records an
 * event there. The tests cover version and edition mismatches, checks with no file or no parser
 * settings, the recorded version and event, and a repeated update refused until forced or
 * restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The product XML file: prerequisites, version, history and the duplicate check. */
public class ProductXmlTest extends ExtractorTestSupport
{
	static final String xmlAttributes = "xtr_XMLFileName: $<target>/product.xml\nxtr_Validating: false\n"
			+"xtr_NameSpaceAware: false\nxtr_AddHistory: true\nxtr_EventType: PTF\nxtr_Description: fix one\n";

	/**
	 * Written fresh in each test; the version text and the edition name are what the version and
	 * edition checks compare against.
	 */
	void product() throws Exception
	{
		write("target/product.xml","<websphere><appserver><version>5.0</version><edition name=\"base\"/></appserver></websphere>");
	}

	Document productDocument() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file("target/product.xml"));
	}

	@Test
	public void showsTheXmlParser() throws Exception
	{
		exits(0,run(null,"-XMLVersion"));
		assertTrue(output,output.contains("XML Parser Version"));
	}

	@Test
	public void aVersionOrEditionMismatchStopsTheUpdate() throws Exception
	{
		product();
		// 5.0 is not in the list 4.0, 4.1, so the run reports Error 115 together with Error 50.
		jar("update.jar",xmlAttributes+"xtr_ckVersion: 4.0, 4.1\n","n.txt","n");
		exits(8,apply());
		assertTrue(output,output.contains("Error 115 -- "));
		assertTrue(output,output.contains("Error 50 -- "));

		// The command-line list now includes 5.0, but edition advanced differs from base, so Error
		// 117 stops the run.
		exits(8,apply("-ckVersion","4.0,5.0","-ckEdition","advanced"));
		assertTrue(output,output.contains("Error 117 -- "));
		assertNull(read("target/n.txt"));

		exits(0,apply("-SkipVer"));
		assertEquals("n",read("target/n.txt"));

		// without a product XML file the checks fail; without the parser settings they run
		update("","n.txt","n");
		// This update names no XML file, so a version check gives Error 113, an edition check
		// below gives Error 116, and neither gives Error 91.
		exits(8,apply("-OverWriteBackupJar","-ckVersion","5.0"));
		assertTrue(output,output.contains("Error 113 -- ") && !output.contains("Error 91 -- "));
		exits(8,apply("-OverWriteBackupJar","-ckEdition","base"));
		assertTrue(output,output.contains("Error 116 -- ") && !output.contains("Error 91 -- "));
		// Naming the file alone, without the Validating and NameSpaceAware settings, lets a
		// matching 5.0 check pass.
		update("xtr_XMLFileName: $<target>/product.xml\nxtr_ckVersion: 5.0\n","n.txt","n");
		exits(0,apply("-OverWriteBackupJar"));
	}

	@Test
	public void recordsTheNewVersionAndAHistoryEvent() throws Exception
	{
		product();
		// Version 5.0 and edition base both match, and xtr_NewVersion replaces the version text in
		// the file.
		jar("update.jar",xmlAttributes+"xtr_APAR: PQ9\nxtr_NewVersion: 5.0.1\nxtr_ckVersion: 5.0\nxtr_ckEdition: base\n","n.txt","n");
		exits(0,apply());

		Document doc = productDocument();
		assertEquals("5.0.1",doc.getElementsByTagName("version").item(0).getTextContent());
		NodeList events = doc.getElementsByTagName("event");
		assertEquals(1,events.getLength());
		Element event = (Element)events.item(0);
		assertEquals("history",event.getParentNode().getNodeName());
		assertEquals("PTF",event.getAttribute("type"));
		assertEquals("PQ9",event.getAttribute("APAR"));
		// startingVersion holds the version before the update and endingVersion holds
		// xtr_NewVersion.
		assertEquals("5.0",event.getAttribute("startingVersion"));
		assertEquals("5.0.1",event.getAttribute("endingVersion"));
		assertEquals("Successful",event.getAttribute("status"));
		assertTrue(event.getAttribute("backupJarName").endsWith("update_backup.jar"));
		// sqlTime is a date and time to the second, written as yyyy-MM-dd HH:mm:ss.
		assertTrue(event.getAttribute("sqlTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Even with the version checks skipped, repeating this update now fails with Error 120.
		exits(8,apply("-SkipVer","-OverWriteBackupJar"));
		assertTrue(output,output.contains("Error 120 -- "));
	}

	@Test
	public void refusesADuplicateUpdateUnlessForcedOrBackedOut() throws Exception
	{
		product();
		jar("update.jar",xmlAttributes,"n.txt","n");
		exits(0,apply());
		file("target/n.txt").delete();

		// The file already records this update, so it is refused with Error 119, the message names
		// the backup jar, and the deleted n.txt is not written back.
		exits(8,apply("-OverWriteBackupJar"));
		assertTrue(output,output.contains("Error 119 -- "));
		assertTrue(output,output.contains("update_backup.jar"));
		assertFalse(file("target/n.txt").exists());

		// -Force applies it anyway; only the extracted file is checked here, not the exit code.
		apply("-OverWriteBackupJar","-Force");
		assertEquals("n",read("target/n.txt"));

		// After the restore the same update is accepted without -Force, and the file then holds
		// four event elements.
		exits(0,restore());
		exits(0,apply("-OverWriteBackupJar"));
		assertEquals(4,productDocument().getElementsByTagName("event").getLength());
	}
}
