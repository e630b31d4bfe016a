/*
 * Builds target/lib/r.jar with entries a to d, then applies an update whose seq.txt lists c and a.
 * The jar is rewritten as manifest, then c and a, then the rest in their old order, with contents
 * unchanged, and the restore brings back a, b, c, d.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.jar.JarFile;

import org.junit.Test;

/** Re-sequencing the entries of a jar in the target. */
public class ReSequenceJarTest extends ExtractorTestSupport
{
	@Test
	public void putsTheListedEntriesFirstAndTheRestoreBringsTheOldOrderBack() throws Exception
	{
		jar("target/lib/r.jar","","a","A","b","B","c","C","d","D");
		update("xtr_reSeqJar1: /lib/r.jar\nxtr_reSeqList1: seq.txt\n\nName: seq.txt\nxtr_noRestore: true\n","seq.txt","c\na\n");

		exits(0,apply());
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF","c","a","b","d"),entries("target/lib/r.jar"));
		JarFile jar = new JarFile(file("target/lib/r.jar"));
		assertEquals("C",new String(readAll(jar.getInputStream(jar.getEntry("c")))));
		jar.close();

		exits(0,restore());
		assertEquals(Arrays.asList("META-INF/MANIFEST.MF","a","b","c","d"),entries("target/lib/r.jar"));
	}
}
