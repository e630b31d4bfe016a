/*
 * Pins down Helper1's file-spec splitting, number formatting, macro resolution and Java version
 * numbering by calling them on one instance. It then runs the extractor on a missing jar to
 * confirm that every console line also reaches Extractor.Log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** The rules of Helper1 that the jobs rest on, and the activity log. */
public class Helper1Test extends ExtractorTestSupport
{
	Helper1 helper = new Helper1(null,0);

	/**
	 * Returns drive, path, name, extension and full name in that order, so Arrays.toString gives a
	 * fixed five-slot list; the parse must report success.
	 */
	String[] parse(String spec)
	{
		String[] elmts = new String[helper.k_elCount];
		assertTrue(helper.ParseFileSpec(spec,elmts,false));
		return new String[] { elmts[helper.k_drive], elmts[helper.k_path], elmts[helper.k_name], elmts[helper.k_ext], elmts[helper.k_fullname] };
	}

	@Test
	public void splitsUnixAndWindowsFileSpecs()
	{
		assertEquals("[, /opt/app/, update, jar, update.jar]",Arrays.toString(parse("/opt/app/update.jar")));
		// Backslash and slash both act as separators: the drive letter is split off and the path
		// keeps the mix as written.
		assertEquals("[C:, \\dir\\lib/, a, jar, a.jar]",Arrays.toString(parse("C:\\dir\\lib/a.jar")));
		// A bare name yields empty strings, not null, for drive, path and extension.
		assertEquals("[, , README, , README]",Arrays.toString(parse("README")));
	}

	@Test
	public void groupsThousandsAndPadsToTheWidth()
	{
		assertEquals("1,234,567",helper.FmtNum(1234567,0,0));
		// The four-argument form pads 12 on the left to seven characters, giving five spaces then
		// 12.
		assertEquals("     12",helper.FmtNum(12,0,7,0));
		assertEquals("1,234,567",helper.FmtNum(1234567,0,3));
	}

	@Test
	public void resolvesTheThreeMacroFormsAndLeavesUnknownKeys()
	{
		Properties props = new Properties();
		props.setProperty("A","1");
		props.setProperty("B_2","2");
		props.setProperty("c","3");
		// %A%, ${B_2} and $c all resolve, while %d% and $e stay literal because those keys are not
		// in the properties.
		assertEquals("1 2/x 3 %d% $e",Helper1.resolveMacro("%A% ${B_2}/x $c %d% $e",props));
	}

	@Test
	public void numbersTheJavaVersionInTheOldScheme()
	{
		String running = System.getProperty("java.version");
		try
		{
			// The version becomes a three-digit number, so 1.1.8 maps to 118 and any runtime of
			// 1.2 or later gives at least 120.
			assertTrue(helper.GetJavaVersion() >= 120);
			System.setProperty("java.version","1.1.8");
			assertEquals(118,helper.GetJavaVersion());
		}
		finally
		{
			// Restored even when an assertion fails, because other tests in the same JVM read
			// java.version.
			System.setProperty("java.version",running);
		}
	}

	@Test
	public void theLogHoldsWhatTheConsolePrinted() throws Exception
	{
		file("target").mkdir();
		exits(8,run(null,"-JarInputFile","missing.jar","-TargetDir","target"));
		assertTrue(output,output.contains("Error 5 -- The input jar file cannot be read: missing.jar"));
		String log = read("Extractor.Log");
		// Each console line, trimmed, must appear somewhere in the log text.
		for ( String line : output.split("\\r?\\n") )
			assertTrue(line,log.contains(line.trim()));
	}
}
