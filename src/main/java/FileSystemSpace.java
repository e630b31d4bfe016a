import java.io.File;
import java.util.Vector;

/**
 * Checks the free space of the file system that holds a directory.
 */
class FileSystemSpace
{
	/**
	 * @return true when the file system of dirName has bytesNeeded usable;
	 * a problem adds a message and gives false.
	 */
	public boolean ensure(Vector messages, String bytesNeeded, String dirName, boolean debug)
	{
		long needed;
		try
		{
			// Blanks around the number are allowed; a value beyond the long range is also reported
			// as not a number.
			needed = Long.parseLong(bytesNeeded.trim());
		}
		catch ( NumberFormatException nfe )
		{
			messages.add("Error -- The space required is not a number: "+bytesNeeded);
			return false;
		}

		File dir = new File(dirName);
		if ( !dir.isDirectory() )
		{
			messages.add("Error -- No such directory: "+dirName);
			return false;
		}
		// Unlike the other failures, too little space adds no message.
		return dir.getUsableSpace() >= needed;
	}
}
