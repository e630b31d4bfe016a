import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts Extractor in a child java process, as its users do, on update jars
 * and target folders made in a temporary folder, which is the child's
 * working directory.
 */
public abstract class ExtractorTestSupport
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the last run printed, standard output and error together. */
	protected String output;

	protected static String classesDir() throws Exception
	{
		// The class directory is the location Extractor was loaded from.
		return new File(Extractor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** Runs java with the arguments; input (null: none) is its standard input. */
	protected int java(String input, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		// The child uses the same Java installation as the test.
		cmd.add(System.getProperty("java.home")+File.separator+"bin"+File.separator+"java");
		cmd.addAll(Arrays.asList(args));
		// Merging standard error into standard output lets one reader drain both, so a full error
		// pipe cannot block the child. The temporary folder is the working directory, so relative
		// paths resolve there.
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
		// The child gets no inherited CLASSPATH, only the -cp given here.
		builder.environment().remove("CLASSPATH");
		Process process = builder.start();
		OutputStream stdin = process.getOutputStream();
		if ( input != null )
			stdin.write(input.getBytes(StandardCharsets.UTF_8));
		// Standard input is always closed, so a prompt reads end of input instead of waiting; with
		// null input every prompt gets end of input.
		stdin.close();
		// All output is read before waitFor, so a child that fills the pipe cannot block.
		output = new String(readAll(process.getInputStream()),StandardCharsets.UTF_8);
		return process.waitFor();
	}

	/** Asserts a run's exit code, showing what it printed. */
	protected void exits(int expected, int exitCode)
	{
		org.junit.Assert.assertEquals(output,expected,exitCode);
	}

	/** Runs Extractor from the compiled classes. */
	protected int run(String input, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList("-cp",classesDir(),"Extractor"));
		cmd.addAll(Arrays.asList(args));
		return java(input,cmd.toArray(new String[0]));
	}

	/** Applies update.jar to the folder target, with no standard input. */
	protected int apply(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList("-JarInputFile","update.jar","-TargetDir","target"));
		cmd.addAll(Arrays.asList(args));
		return run(null,cmd.toArray(new String[0]));
	}

	/** Restores with update_backup.jar, which names its own target. */
	protected int restore() throws Exception
	{
		// No -TargetDir is given here.
		return run(null,"-JarInputFile","update_backup.jar");
	}

	protected static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ( (n=in.read(buffer)) != -1 )
			bytes.write(buffer,0,n);
		in.close();
		return bytes.toByteArray();
	}

	protected File file(String path)
	{
		return new File(tmp.getRoot(),path);
	}

	protected File write(String path, String content) throws Exception
	{
		File f = file(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(),content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** @return the file's text, null when it does not exist */
	protected String read(String path) throws Exception
	{
		File f = file(path);
		// A missing file gives null, while an empty file gives "".
		return f.exists() ? new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8) : null;
	}

	/**
	 * Writes a jar: the manifest's main attributes and sections as text
	 * (Manifest-Version is added), then the entries as name, content pairs
	 * in that order, one byte a character; a name ending with '/' is a directory.
	 */
	protected File jar(String path, String manifest, String... entries) throws Exception
	{
		// Manifest-Version must come first, or the main attributes are not written; the final
		// newline ends the last line so it is read.
		Manifest mf = new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n"+manifest+"\n").getBytes(StandardCharsets.UTF_8)));
		File f = file(path);
		f.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(f),mf);
		// Entries come in name, content pairs; an odd count throws.
		for ( int i = 0; i < entries.length; i += 2 )
		{
			out.putNextEntry(new JarEntry(entries[i]));
			// ISO-8859-1 writes one byte a character; a character above 255 becomes '?'.
			out.write(entries[i+1].getBytes(StandardCharsets.ISO_8859_1));
		}
		out.close();
		return f;
	}

	/** Writes update.jar with the duplicate check off (no product XML file). */
	protected File update(String manifest, String... entries) throws Exception
	{
		// xtr_DupCheck comes first, followed by the caller's attributes.
		return jar("update.jar","xtr_DupCheck: false\n"+manifest,entries);
	}

	/** @return the entry names of a jar in their order */
	protected List<String> entries(String path) throws Exception
	{
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(file(path)));
		// ZipInputStream returns entries in their stored order, so the order written is the order
		// read.
		for ( ZipEntry e; (e=in.getNextEntry()) != null; )
			names.add(e.getName());
		in.close();
		return names;
	}
}
