/*
 * Utility methods for the Extractor: a Java version number, the split of a file spec into its
 * parts, number formatting and padding, line-wise reading and writing of text files, and the
 * substitution of property values into text. Each method stands alone; the file methods report a
 * failure by adding a line to the caller's messages vector and returning null or false.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names, numbers, text files and macros for the Extractor.
 */
class Helper1
{
	// elements of a file spec split by ParseFileSpec
	public final int k_drive    = 0;
	/**
	 * These index the array handed to ParseFileSpec, which must hold at least k_elCount elements.
	 */
	public final int k_path     = 1;
	public final int k_name     = 2;
	public final int k_ext      = 3;
	public final int k_fullname = 4;
	public final int k_elCount  = 5;

	// %KEY%, ${KEY} and $KEY
	protected static final Pattern macroPattern = Pattern.compile("%(\\w+)%|\\$\\{(\\w+)\\}|\\$(\\w+)");

	public Helper1(Logger log, int verbosity)
	{
		// the helpers report through their callers' message vectors
	}

	/**
	 * @return the Java version as major, minor and micro of the 1.x.y scheme:
	 * 1.2.0 gives 120, 17.0.21 (1.17.0) gives 270.
	 */
	public int GetJavaVersion()
	{
		// Any run of non-digits separates parts, so 1.8.0_292 gives 1, 8, 0, 292 and only the
		// first three are used; 11 alone gives 11, 0, 0, which the shift below turns into 1, 11,
		// 0, that is 210.
		String[] parts = System.getProperty("java.version").split("[^0-9]+");
		int[] number = new int[3];

		for ( int i = 0; i < number.length && i < parts.length; i++ )
		{
			if ( parts[i].length() > 0 )
				number[i] = Integer.parseInt(parts[i]);
		}

		if ( number[0] != 1 )		// 9 and later: major.minor.security
		{
			number[2] = number[1];
			number[1] = number[0];
			number[0] = 1;
		}
		return number[0]*100 + number[1]*10 + number[2];
	}

	public boolean isCaseSensitive()
	{
		return File.separatorChar == '/';
	}

	/**
	 * Splits a file spec into drive, path, name, extension and full name.
	 * Both '/' and '\' separate folders.
	 */
	public boolean ParseFileSpec(String fileSpec, String[] elmts, boolean debug)
	{
		if ( fileSpec == null || fileSpec.length() == 0 )
			return false;

		String rest = fileSpec;
		elmts[k_drive] = "";
		if ( rest.length() > 1 && rest.charAt(1) == ':' && Character.isLetter(rest.charAt(0)) )
		{
			elmts[k_drive] = rest.substring(0,2);
			rest = rest.substring(2);
		}

		// The later of either separator splits path from name: C:\dir/a.tar.gz gives drive C:,
		// path \dir/, name a.tar and extension gz, since only the last dot counts; with no
		// separator the index is -1 and the path is empty.
		int sepIndex = Math.max(rest.lastIndexOf('/'),rest.lastIndexOf('\\'));
		elmts[k_path] = rest.substring(0,sepIndex+1);
		elmts[k_fullname] = rest.substring(sepIndex+1);

		int dotIndex = elmts[k_fullname].lastIndexOf('.');
		if ( dotIndex == -1 )
		{
			elmts[k_name] = elmts[k_fullname];
			elmts[k_ext] = "";
		}
		else
		{
			elmts[k_name] = elmts[k_fullname].substring(0,dotIndex);
			elmts[k_ext] = elmts[k_fullname].substring(dotIndex+1);
		}
		return true;
	}

	public String FmtNum(long value, int decimals, int width)
	{
		return FmtNum(value,decimals,width,0);
	}

	/**
	 * @return value with thousands grouped by commas, right-aligned in width
	 */
	public String FmtNum(long value, int decimals, int width, int minDigits)
	{
		// Locale.US fixes the comma and the dot whatever the default locale is; the value 1234
		// with 2 decimals and minDigits 0 gives 1,234.00.
		DecimalFormat format = new DecimalFormat("#,##0",new DecimalFormatSymbols(Locale.US));
		format.setMinimumFractionDigits(decimals);
		format.setMinimumIntegerDigits(Math.max(minDigits,1));
		return Padit(format.format(value),width,false,' ');
	}

	public String Padit(String given, int size, boolean leftJustify, char fill)
	{
		StringBuffer padding = new StringBuffer();
		// A string already at or over size is returned unchanged, never cut.
		for ( int i = given.length(); i < size; i++ )
			padding.append(fill);

		return leftJustify ? given+padding : padding+given;
	}

	public Vector file2Vector(Vector messages, String fileName)
	{
		Vector lines = new Vector();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try
			{
				String line;
				while ( (line=reader.readLine()) != null )
					lines.add(line);
			}
			finally
			{
				reader.close();
			}
		}
		catch ( IOException ioe )
		{
			messages.add("Error -- Unable to read "+fileName+": "+ioe.getMessage());
			// Null, unlike an empty vector, tells the caller that the read failed.
			return null;
		}
		return lines;
	}

	public boolean vector2File(Vector messages, Vector lines, String fileName, boolean append)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName,append));
			try
			{
				for ( int i = 0; i < lines.size(); i++ )
				{
					writer.write((String)lines.elementAt(i));
					writer.newLine();
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch ( IOException ioe )
		{
			messages.add("Error -- Unable to write "+fileName+": "+ioe.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Replaces %KEY%, ${KEY} and $KEY by the property's value; unknown keys stay.
	 */
	public static String resolveMacro(String text, Properties props)
	{
		Matcher matcher = macroPattern.matcher(text);
		StringBuffer resolved = new StringBuffer();

		while ( matcher.find() )
		{
			String key = matcher.group(1);
			if ( key == null )
				key = ( matcher.group(2) != null ) ? matcher.group(2) : matcher.group(3);

			String value = props.getProperty(key);
			// An unknown key puts back the matched text, and quoteReplacement keeps any $ or \ in
			// a value literal. With HOME=/u, both ${HOME}/x and %HOME%/x give /u/x, and the
			// inserted value is not scanned again.
			matcher.appendReplacement(resolved,Matcher.quoteReplacement(value == null ? matcher.group() : value));
		}
		matcher.appendTail(resolved);
		return resolved.toString();
	}
}
