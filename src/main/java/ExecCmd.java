/*
 * Starts a command, directly or through sh -c or cmd /c, and collects its standard output lines
 * into the caller's vector while a second thread drains standard error into a local one. Execute
 * waits for the process and for that thread, then may append the error lines and print everything
 * it collected when the exit code is not zero.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs an operating-system command and collects its output lines.
 */
class ExecCmd
{
	protected boolean adjust4Platform;

	public ExecCmd()
	{
		this(false);
	}

	/**
	 * @param adjust4Platform run the command through the platform's shell
	 */
	public ExecCmd(boolean adjust4Platform)
	{
		this.adjust4Platform = adjust4Platform;
	}

	/**
	 * @return the command's exit code; -1, with the reason in result, when it cannot be run
	 */
	public int Execute(String cmd, boolean appendErrors, boolean displayFailed, Vector result)
	{
		final Vector errors = new Vector();
		int rc;

		try
		{
			final Process process;
			// A '/' file separator is taken to mean a Unix-like shell; any other separator means
			// cmd.
			if ( !adjust4Platform )
				process = Runtime.getRuntime().exec(cmd);
			else if ( File.separatorChar == '/' )
				process = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd });
			else
				process = Runtime.getRuntime().exec(new String[] { "cmd", "/c", cmd });

			// Closing standard input gives a command that reads it end of file instead of a wait.
			process.getOutputStream().close();
			// Reading standard error on its own thread keeps either pipe from filling and stalling
			// the process while the other one is read.
			Thread errorReader = new Thread()
			{
				public void run()
				{
					readLines(process.getErrorStream(),errors);
				}
			};
			errorReader.start();
			readLines(process.getInputStream(),result);
			rc = process.waitFor();
			// Joining makes sure errors is complete before it is appended below.
			errorReader.join();
		}
		catch ( IOException ioe )
		{
			result.add("Unable to run "+cmd+": "+ioe.getMessage());
			return -1;
		}
		catch ( InterruptedException ie )
		{
			result.add("Interrupted while running "+cmd);
			return -1;
		}

		if ( appendErrors )
			result.addAll(errors);

		if ( displayFailed && rc != 0 )
		{
			System.out.println("Command failed with return code "+rc+": "+cmd);
			for ( int i = 0; i < result.size(); i++ )
				System.out.println("  "+result.elementAt(i));
		}
		return rc;
	}

	protected static void readLines(InputStream stream, Vector lines)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ( (line=reader.readLine()) != null )
				lines.add(line);
			reader.close();
		}
		catch ( IOException ioe )
		{
			lines.add("Unable to read the command's output: "+ioe.getMessage());
		}
	}
}
