import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity log: every line goes to the file at once, time-stamped,
 * and the lines meant for the user to System.out as well.
 */
class Logger
{
	protected String      fileName;
	protected boolean     append;
	protected PrintWriter logFile = null;

	public Logger(String fileName, boolean append)
	{
		this.fileName = fileName;
		this.append = append;
	}

	public boolean Open()
	{
		try
		{
			// Autoflush sends every println to the file at once, so the lines written before a
			// crash are kept.
			logFile = new PrintWriter(new FileWriter(fileName,append),true);
			return true;
		}
		catch ( IOException ioe )
		{
			System.out.println("Error -- The log file cannot be opened: "+fileName+" ("+ioe.getMessage()+")");
			return false;
		}
	}

	public void Close()
	{
		if ( logFile != null )
			logFile.close();
		// Close may be called more than once.
		logFile = null;
	}

	public String CurrentTimeStamp()
	{
		// The trailing space separates the stamp from the message. Each call uses a fresh
		// SimpleDateFormat, since that class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date());
	}

	public void Log(String msg)
	{
		toFile(CurrentTimeStamp()+msg);
	}

	public void Both(String msg)
	{
		System.out.println(msg);
		Log(msg);
	}

	public void BothRaw(String msg)
	{
		System.out.println(msg);
		toFile(msg);
	}

	public void Err(int errNo, String msg)
	{
		Both("Error "+errNo+" -- "+msg);
	}

	public void Err(int errNo, String msg, Throwable thr)
	{
		Err(errNo,msg);
		Both("  "+thr);
		if ( logFile != null )
			thr.printStackTrace(logFile);
	}

	protected void toFile(String line)
	{
		// after Close the line reaches the console only
		if ( logFile != null )
			logFile.println(line);
	}
}
