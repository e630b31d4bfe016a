/*
 * Runs shell commands from the update manifest before and after extraction, checks their return
 * codes, runs the undo commands on restore, and applies xtr_chmod permissions. The tests rely on a
 * POSIX shell and file system.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

/** Command scripts before and after an update, their undo, and xtr_chmod. */
public class ScriptsTest extends ExtractorTestSupport
{
	@Test
	public void runsScriptsBeforeAndAfterAndTheirUndoOnRestore() throws Exception
	{
		file("target").mkdir();
		// Each command ends in =code: =0 requires return code 0 and =? accepts any, so exit 3
		// passes here. The post script copies n.txt, which shows that it runs after extraction.
		update("xtr_PreScript0: pre\nxtr_PreScript0Cmd0: echo pre > $<target>/pre.txt=0\nxtr_PreScript0Cmd1: exit 3=?\n"
				+"xtr_PreScript0UnCmd0: echo undo > $<target>/undo.txt=0\n"
				+"xtr_PostScript0: post\nxtr_PostScript0Cmd0: cp $<target>/n.txt $<target>/post.txt=0\n","n.txt","n");

		exits(0,apply());
		assertEquals("pre\n",read("target/pre.txt"));
		assertEquals("n",read("target/post.txt"));

		exits(0,restore());
		assertEquals("undo\n",read("target/undo.txt"));
	}

	@Test
	public void anUnexpectedReturnCodeIsAnError() throws Exception
	{
		file("target").mkdir();
		// The same exit 3 checked against =0 fails the whole run with exit 8.
		update("xtr_PreScript0: pre\nxtr_PreScript0Cmd0: exit 3=0\n","n.txt","n");
		exits(8,apply());
		assertTrue(output,output.contains("Error 112 -- The return code of 3 is not equal to the expected return code of 0."));
	}

	@Test
	public void setsThePermissionsThatAnEntryNames() throws Exception
	{
		file("target").mkdir();
		update("\nName: run.sh\nxtr_chmod: 750\n","run.sh","echo");
		exits(0,apply());
		// 750 is read as octal, giving rwx to the owner, r-x to the group and nothing to others.
		assertEquals("rwxr-x---",PosixFilePermissions.toString(Files.getPosixFilePermissions(file("target/run.sh").toPath())));
	}
}
