import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Finds the entries of a classpath, directories or jar/zip files, that hold a class.
 */
class findClassInPath
{
	/**
	 * @param className dotted class name or resource path
	 * @param found receives the absolute, normalised path of each entry holding the class
	 * @return how many entries hold the class
	 */
	public int locate(StringBuffer errMsg, String classPath, String className, Vector found)
	{
		String resource = className.replace('\\','/');
		// A dotted name becomes a resource path only when it has no '/' and no ".class", e.g.
		// "com.acme.Foo" gives "com/acme/Foo.class".
		if ( resource.indexOf('/') == -1 && !resource.endsWith(".class") )
			resource = resource.replace('.','/')+".class";

		int count = 0;
		// Both ';' and the platform separator split the list, so ';'-separated lists also work
		// where ':' is the separator.
		StringTokenizer st = new StringTokenizer(classPath,";"+File.pathSeparator);
		while ( st.hasMoreTokens() )
		{
			File entry = new File(st.nextToken().trim()).getAbsoluteFile();
			String entryPath = entry.toPath().normalize().toString();

			// The normalised absolute path lets an entry listed twice, even across calls sharing
			// found, be checked and counted once.
			if ( !entry.exists() || found.contains(entryPath) )
				continue;

			boolean holds;
			if ( entry.isDirectory() )
			{
				holds = new File(entry,resource).isFile();
			}
			else
			{
				try
				{
					// Anything that is not a directory is opened as a zip. An unreadable one adds
					// a warning and the search goes on.
					ZipFile zip = new ZipFile(entry);
					holds = zip.getEntry(resource) != null;
					zip.close();
				}
				catch ( IOException ioe )
				{
					if ( errMsg.length() > 0 )
						errMsg.append("\n");
					errMsg.append("Warning -- Unable to read classpath entry "+entryPath+": "+ioe.getMessage());
					continue;
				}
			}

			if ( holds )
			{
				found.add(entryPath);
				count++;
			}
		}
		return count;
	}
}
