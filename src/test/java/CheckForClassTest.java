/*
 * Puts one class into two jars and runs an update whose manifest asks for a check on that class.
 * While one script names only one jar, the update applies without asking. Once a second script
 * names both jars, Extractor lists them and applies the update only after the reply continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The check for a class that stands more than once on the product's classpaths. */
public class CheckForClassTest extends ExtractorTestSupport
{
	@Test
	public void asksBeforeUpdatingAClassFoundInTwoJars() throws Exception
	{
		jar("target/lib/a.jar","","com/acme/Foo.class","x");
		jar("target/lib/b.jar","","com/acme/Foo.class","x");
		write("target/bin/setenv.bat","set CLASSPATH=%WAS_HOME%/lib/a.jar\n");
		update("xtr_Check4Class: com.acme.Foo\n","n.txt","n");

		exits(0,apply());
		assertFalse(output,output.contains("Please reply 'continue'"));
		assertEquals("n",read("target/n.txt"));

		// Deleting the file shows whether each later run applies the update again.
		file("target/n.txt").delete();
		write("target/bin/adminclient.bat","set WAS_CP=%WAS_HOME%/lib/b.jar;%WAS_HOME%/lib/a.jar\n");
		run("no\n","-JarInputFile","update.jar","-TargetDir","target","-OverWriteBackupJar");
		assertTrue(output,output.contains("1) "+file("target/lib/a.jar").getAbsolutePath()));
		assertTrue(output,output.contains("2) "+file("target/lib/b.jar").getAbsolutePath()));
		assertNull(read("target/n.txt"));

		run("continue\n","-JarInputFile","update.jar","-TargetDir","target","-OverWriteBackupJar");
		assertEquals("n",read("target/n.txt"));
	}
}
