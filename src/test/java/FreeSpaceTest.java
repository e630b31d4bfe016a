/*
 * Checks that an update whose xtr_ckSize is far beyond the free space fails with exit 8 and Error
 * 51 and writes nothing, and that -SkipVer lets the same update through.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The free-space prerequisite. */
public class FreeSpaceTest extends ExtractorTestSupport
{
	@Test
	public void refusesAnUpdateLargerThanTheFreeSpace() throws Exception
	{
		file("target").mkdir();
		update("xtr_ckSize: 999999999999999999\n","n.txt","n");
		exits(8,apply());
		assertTrue(output,output.contains("Error 51 -- "));
		assertNull(read("target/n.txt"));

		exits(0,apply("-SkipVer"));
		assertEquals("n",read("target/n.txt"));

		// A modest size passes; -OverWriteBackupJar is needed because the run before left
		// update_backup.jar in place.
		update("xtr_ckSize: 1000\n","m.txt","m");
		exits(0,apply("-OverWriteBackupJar"));
		assertEquals("m",read("target/m.txt"));
	}
}
