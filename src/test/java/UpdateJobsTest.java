/*
 * Applies update jars built by the support helpers to a target directory and checks each kind of
 * job along with its undo. The jobs are plain files and directories, deletions with their
 * per-entry options, absolute paths, a bypassed backup jar, child jars changed entry by entry,
 * text find-and-replace, property-file edits, a self-extracting jar, and an APAR update that files
 * its log and backup under eFix. Manifest sections name an entry and carry its xtr_ options, and
 * the remaining arguments follow as name and content pairs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** The update jar's own jobs: files, child jars, text and property files, the backup and its restore. */
public class UpdateJobsTest extends ExtractorTestSupport
{
	@Test
	public void appliesFilesAndTheBackupJarRestoresThem() throws Exception
	{
		write("target/conf/a.txt","old a");
		write("target/old.txt","gone");
		write("target/dbw.txt","old dbw");
		String abs = write("abs/x.txt","old x").getAbsolutePath();
		// old.txt carries xtr_delete, so it is removed and the restore brings it back. nd.txt is
		// new but marked xtr_noDelete, so it survives the restore, while the new, unmarked
		// docs/n.txt is removed. The abs entry keeps its absolute name through xtr_absolutePath
		// and lands outside target.
		update("\nName: old.txt\nxtr_delete: true\n\nName: nd.txt\nxtr_noDelete: true\n"
				+"\nName: dbw.txt\nxtr_deleteBeforeWrite: true\n\nName: "+abs+"\nxtr_absolutePath: true\n",
				"conf/","","conf/a.txt","new a","docs/","","docs/n.txt","n","old.txt","",
				"nd.txt","nd","dbw.txt","new dbw",abs,"new x");

		exits(0,apply());
		assertEquals("new a",read("target/conf/a.txt"));
		assertEquals("n",read("target/docs/n.txt"));
		assertNull(read("target/old.txt"));
		// With xtr_deleteBeforeWrite the old dbw.txt is removed first; the result matches an
		// overwrite, and the restore still returns the old text.
		assertEquals("new dbw",read("target/dbw.txt"));
		assertEquals("new x",read("abs/x.txt"));
		assertTrue(file("update_backup.jar").exists());

		exits(0,restore());
		assertEquals("old a",read("target/conf/a.txt"));
		assertNull(read("target/docs/n.txt"));
		assertEquals("gone",read("target/old.txt"));
		assertEquals("nd",read("target/nd.txt"));
		assertEquals("old dbw",read("target/dbw.txt"));
		assertEquals("old x",read("abs/x.txt"));
	}

	@Test
	public void aBypassConditionWritesNoBackupJar() throws Exception
	{
		write("target/flag","");
		// The flag file exists, so the xtr_noBackupJar1 condition holds and no backup jar is
		// written.
		update("xtr_noBackupJar1: 1*$<target>/flag\n","n.txt","n");
		exits(0,apply());
		assertEquals("n",read("target/n.txt"));
		assertFalse(file("update_backup.jar").exists());

		update("","m.txt","m");
		// The command-line form of the condition, ifExists*target/flag, holds for the same file.
		exits(0,apply("-noBackupJar","ifExists*target/flag"));
		assertEquals("m",read("target/m.txt"));
		assertFalse(file("update_backup.jar").exists());
	}

	@Test
	public void updatesTheEntriesOfAChildJar() throws Exception
	{
		jar("target/lib/a.jar","Created-By: old\n","x/A.txt","A","x/B.txt","B","x/C.txt","C");
		// xtr_jar marks lib/a.jar as a child jar, names after ! are its entries, and lib/a.jar!!
		// carries its new manifest, here changing Created-By. x/A.txt is replaced, x/D.txt added,
		// x/B.txt deleted, and x/C.txt copied over unchanged.
		update("\nName: lib/a.jar\nxtr_jar: true\n\nName: lib/a.jar!!\nManifest-Version: 1.0\nCreated-By: new\n"
				+"\nName: lib/a.jar!x/B.txt\nxtr_delete: true\n",
				"lib/a.jar","","lib/a.jar!!","","lib/a.jar!x/A.txt","NEWA","lib/a.jar!x/D.txt","D","lib/a.jar!x/B.txt","");

		exits(0,apply());
		JarFile child = new JarFile(file("target/lib/a.jar"));
		assertEquals("new",child.getManifest().getMainAttributes().getValue("Created-By"));
		assertEquals("NEWA",new String(readAll(child.getInputStream(child.getEntry("x/A.txt")))));
		assertEquals("C",new String(readAll(child.getInputStream(child.getEntry("x/C.txt")))));
		assertTrue(child.getEntry("x/D.txt") != null);
		assertNull(child.getEntry("x/B.txt"));
		child.close();

		// an entry of the old child jar that cannot be copied leaves the jar as it was
		File damaged = file("target/lib/b.jar");
		// b.jar gets a stored entry whose CRC is taken over DATA1; the raw bytes are then patched
		// to DATA2, so the stored CRC no longer matches and reading that entry fails.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(damaged));
		JarEntry stored = new JarEntry("x/A.txt");
		stored.setMethod(ZipEntry.STORED);
		stored.setSize(5);
		CRC32 crc = new CRC32();
		crc.update("DATA1".getBytes());
		stored.setCrc(crc.getValue());
		out.putNextEntry(stored);
		out.write("DATA1".getBytes());
		out.putNextEntry(new JarEntry("x/B.txt"));
		out.close();
		// ISO-8859-1 maps each byte to one char and back, so the replace changes only those five
		// bytes.
		byte[] bytes = new String(Files.readAllBytes(damaged.toPath()),StandardCharsets.ISO_8859_1)
				.replace("DATA1","DATA2").getBytes(StandardCharsets.ISO_8859_1);
		Files.write(damaged.toPath(),bytes);
		update("\nName: lib/b.jar\nxtr_jar: true\n","lib/b.jar","","lib/b.jar!x/N.txt","N");
		exits(8,apply("-OverWriteBackupJar"));
		// The run exits 8 and b.jar must be byte for byte what it was before.
		assertTrue(Arrays.equals(bytes,Files.readAllBytes(damaged.toPath())));
	}

	@Test
	public void findsAndReplacesInTextFiles() throws Exception
	{
		write("target/conf/a.txt","java -cp x Main\nhello world\njavaw -Xms32m App\n");
		write("target/conf/b.txt","cp a b\n");
		// hello becomes goodbye and -Xmx256m is inserted after java on the java -cp line, but the
		// javaw line stays as it was. The reorderClassPath job on b.txt leaves the file unchanged,
		// and the run reports Error 1.
		update("xtr_FileUpdate1: /conf/a.txt\nxtr_FileUpdate1find1: hello\nxtr_FileUpdate1repl1: goodbye\n"
				+"xtr_FileUpdate1find2: java -cp\nxtr_FileUpdate1repl2: *<InsertPostJava>-Xmx256m\n"
				+"xtr_FileUpdate1find3: javaw\nxtr_FileUpdate1repl3: *<InsertPostJava>-Xms64m\n"
				+"xtr_FileUpdate2: /conf/b.txt\nxtr_FileUpdate2find1: cp\nxtr_FileUpdate2repl1: *<reorderClassPath>\n");

		// The exit code is left unchecked; the assertions look at the files and at the Error 1
		// message.
		apply();
		// The rewritten files end every line with the platform line separator.
		String nl = System.getProperty("line.separator");
		assertEquals("java -Xmx256m -cp x Main"+nl+"goodbye world"+nl+"javaw -Xms32m App"+nl,read("target/conf/a.txt"));
		assertTrue(output,output.contains("Error 1 -- "));
		assertEquals("cp a b"+nl,read("target/conf/b.txt"));
	}

	@Test
	public void updatesAddsAndDeletesPropertyKeys() throws Exception
	{
		write("target/conf/p.properties","k1=v1\nk3=v3\n");
		// The numbered function, key and value entries go together: update changes k1, add creates
		// k2, and delete removes k3 without needing a value.
		update("xtr_PropFile1: /conf/p.properties\n"
				+"xtr_PropFile1function1: update\nxtr_PropFile1key1: k1\nxtr_PropFile1value1: new1\n"
				+"xtr_PropFile1function2: add\nxtr_PropFile1key2: k2\nxtr_PropFile1value2: v2\n"
				+"xtr_PropFile1function3: delete\nxtr_PropFile1key3: k3\n");

		exits(0,apply());
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file("target/conf/p.properties"));
		props.load(in);
		in.close();
		assertEquals("new1",props.getProperty("k1"));
		assertEquals("v2",props.getProperty("k2"));
		assertNull(props.getProperty("k3"));
	}

	@Test
	public void aSelfExtractingJarAppliesItselfAndItsBackupRestores() throws Exception
	{
		// Each compiled class goes in as an entry marked xtr_HelperClass and xtr_noRestore, and
		// Main-Class lets java -jar start the Extractor straight from the update jar.
		StringBuilder manifest = new StringBuilder("Main-Class: Extractor\n");
		List<String> entries = new ArrayList<String>();
		for ( File c : new File(classesDir()).listFiles() )
		{
			manifest.append("\nName: "+c.getName()+"\nxtr_noRestore: true\nxtr_HelperClass: true\n");
			entries.add(c.getName());
			// Read as ISO-8859-1, which maps each byte to exactly one char.
			entries.add(new String(readAll(new FileInputStream(c)),"ISO-8859-1"));
		}
		entries.add("n.txt");
		entries.add("n");
		update(manifest.toString(),entries.toArray(new String[0]));
		file("target").mkdir();

		exits(0,java(null,"-jar","update.jar","-TargetDir","target"));
		assertEquals("n",read("target/n.txt"));
		// Only n.txt reaches the target; the helper classes are not extracted there, yet the
		// backup jar holds them, so it can be run by itself.
		assertEquals(1,file("target").list().length);
		assertTrue(entries("update_backup.jar").contains("Extractor.class"));

		// Running the backup jar with no arguments undoes the update.
		exits(0,java(null,"-jar","update_backup.jar"));
		assertNull(read("target/n.txt"));
	}

	@Test
	public void anAparUpdateKeepsItsLogAndBackupUnderEFix() throws Exception
	{
		file("target").mkdir();
		// %jarname% expands to update.jar in the start and end messages, and xtr_APAR PQ1 places
		// the log and backup jar under target/eFix/PQ1.
		update("xtr_APAR: PQ1\nxtr_startMsg: Start %jarname%\nxtr_endMsg: Finished %jarname%\n","n.txt","n");

		exits(0,apply());
		assertTrue(output,output.contains("Start update.jar"));
		assertTrue(output,output.contains("Finished update.jar with no errors."));
		assertTrue(file("target/eFix/PQ1/Extractor.Log").exists());
		assertTrue(file("target/eFix/PQ1/update_backup.jar").exists());
	}
}
