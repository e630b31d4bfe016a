/*
 * Runs the extractor with help and version switches, with abbreviated, unknown and ambiguous
 * options, with options from a property file, with the target typed at a prompt, and with a backup
 * jar already present. The first argument of run is the keyboard input, and a string there is read
 * as the typed replies. A refused run must exit 8 and leave the target untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options from the command line, a property file and the keyboard. */
public class OptionsTest extends ExtractorTestSupport
{
	@Test
	public void showsHelpVersionsAndProperties() throws Exception
	{
		exits(0,run(null,"-?"));
		assertTrue(output,output.contains("Command line syntax is:"));
		exits(0,run(null,"-help"));
		assertTrue(output,output.contains("Command line syntax is:"));
		exits(0,run(null,"-Version"));
		assertTrue(output,output.contains("ReSequenceJar"));

		// -ShowProperties prints each option with its value and source, which tells a command-line
		// value apart from a default.
		exits(0,run(null,"-ShowProperties","-Verbosity","5","-?"));
		assertTrue(output,output.contains("Verbosity = [5]  src=Command line"));
		assertTrue(output,output.contains("TmpDir = [.]  src=Default"));
	}

	@Test
	public void takesAbbreviationsAndRefusesUnknownOrAmbiguousOptions() throws Exception
	{
		file("target").mkdir();
		update("","n.txt","n");
		// -Jar and -Targ are unique prefixes of JarInputFile and TargetDir, so only -Bogus fails
		// the run.
		exits(8,run(null,"-Jar","update.jar","-Targ","target","-Bogus"));
		assertTrue(output,output.contains("Unknown option Bogus"));
		// -T prefixes more than one option, TargetDir and TmpDir among them, so it is refused even
		// though the rest of the line is valid.
		exits(8,run(null,"-Jar","update.jar","-T","target"));
		assertTrue(output,output.contains("Ambiguous option T"));
		assertNull(read("target/n.txt"));

		exits(0,run(null,"-Jar","update.jar","-Targ","target"));
		assertEquals("n",read("target/n.txt"));
	}

	@Test
	public void takesOptionsFromAPropertyFileUnderTheCommandLine() throws Exception
	{
		file("target").mkdir();
		update("","n.txt","n");
		// Keys match regardless of case, and the command line's -TargetDir wins over
		// targetdir=nowhere from the file.
		write("p.properties","targetdir=nowhere\nJARINPUTFILE=update.jar\nlogfile=prop.log\n");
		exits(0,run(null,"-PropertyFile","p.properties","-TargetDir","target"));
		assertEquals("n",read("target/n.txt"));
		assertTrue(read("prop.log").contains("Property file name : p.properties"));

		write("p.properties","NoSuchOption=1\n");
		// An unknown key in the property file fails the run just as an unknown switch does.
		exits(8,run(null,"-PropertyFile","p.properties"));
	}

	@Test
	public void asksForTheTargetWhenNoneIsGiven() throws Exception
	{
		file("target").mkdir();
		update("","n.txt","n");
		// An empty reply to the target prompt ends the run with Error 6.
		exits(8,run("","-JarInputFile","update.jar"));
		assertTrue(output,output.contains("Please provide the name of the target directory."));
		assertTrue(output,output.contains("Error 6 -- "));

		exits(0,run("target\n","-JarInputFile","update.jar"));
		assertEquals("n",read("target/n.txt"));
	}

	@Test
	public void overwritesAnExistingBackupJarOnlyWhenAccepted() throws Exception
	{
		file("target").mkdir();
		update("","n.txt","n");
		write("update_backup.jar","old");
		// Any reply other than yes keeps the old backup jar and stops before anything is
		// extracted.
		exits(8,run("no\n","-JarInputFile","update.jar","-TargetDir","target"));
		assertTrue(output,output.contains("Please reply 'yes' to overwrite"));
		assertNull(read("target/n.txt"));
		assertEquals("old",read("update_backup.jar"));

		exits(0,run("yes\n","-JarInputFile","update.jar","-TargetDir","target"));
		assertEquals("n",read("target/n.txt"));

		// The switch answers the overwrite question ahead of time, and the output says so.
		exits(0,apply("-OverWriteBackupJar"));
		assertTrue(output,output.contains("Command line accepts overwrite"));
	}
}
