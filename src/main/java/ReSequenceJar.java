import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Rewrites a jar with its entries in a given order: the manifest first,
 * then the listed entries, then the others in their old order.
 */
class ReSequenceJar
{
	public static String pgmVersion = "01.00";

	protected Vector errMsg;

	public ReSequenceJar(Vector errMsg)
	{
		this.errMsg = errMsg;
	}

	/**
	 * @param sequence entry names, one a line
	 * @return false, with the reasons in errMsg, when the jar could not be rewritten
	 */
	public boolean reSequence(String jarPath, InputStream sequence, int compressionLevel)
	{
		File jarFile = new File(jarPath);
		File tmpFile = null;

		try
		{
			Vector order = new Vector();
			BufferedReader reader = new BufferedReader(new InputStreamReader(sequence));
			String line;
			while ( (line=reader.readLine()) != null )
			{
				// Blank lines are skipped and names are trimmed.
				if ( line.trim().length() > 0 )
					order.add(line.trim());
			}

			JarFile jar = new JarFile(jarFile);
			Hashtable entries = new Hashtable();
			for ( Enumeration e = jar.entries(); e.hasMoreElements(); )
			{
				JarEntry entry = (JarEntry)e.nextElement();
				entries.put(entry.getName(),entry);
				// Entries that are not listed follow the listed ones in the jar's own order.
				if ( !order.contains(entry.getName()) )
					order.add(entry.getName());
			}
			// The JarOutputStream built with a manifest writes META-INF/MANIFEST.MF itself;
			// leaving it in the table would write it twice.
			entries.remove(JarFile.MANIFEST_NAME);	// written first by the output stream

			// The temporary file sits in the jar's own directory, so the move stays on one file
			// system and the old jar is untouched until the new one is complete.
			tmpFile = File.createTempFile("rsj",".jar",jarFile.getAbsoluteFile().getParentFile());
			Manifest manifest = jar.getManifest();
			FileOutputStream fileOutput = new FileOutputStream(tmpFile);
			JarOutputStream output = ( manifest == null ) ? new JarOutputStream(fileOutput) : new JarOutputStream(fileOutput,manifest);
			// The level is 0 to 9, or -1 for the default.
			output.setLevel(compressionLevel);

			byte[] buffer = new byte[8192];
			for ( int i = 0; i < order.size(); i++ )
			{
				// Each entry is removed as it is written, so a name listed twice is written once.
				JarEntry entry = (JarEntry)entries.remove(order.elementAt(i));
				if ( entry == null )
					continue;		// not in the jar, or already written

				// A fresh entry keeps only the name and time; the old compressed size and CRC
				// would not match data deflated at a new level.
				JarEntry newEntry = new JarEntry(entry.getName());
				newEntry.setTime(entry.getTime());
				output.putNextEntry(newEntry);
				InputStream input = jar.getInputStream(entry);
				int n;
				while ( (n=input.read(buffer)) != -1 )
					output.write(buffer,0,n);
				input.close();
			}
			// Both jars are closed before the move, since some platforms cannot replace an open
			// file.
			output.close();
			jar.close();

			Files.move(tmpFile.toPath(),jarFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch ( IOException ioe )
		{
			errMsg.add("Error -- Unable to re-sequence "+jarPath+": "+ioe);
			// On failure the original jar is unchanged and only the temporary file is removed.
			if ( tmpFile != null )
				tmpFile.delete();
			return false;
		}
	}
}
