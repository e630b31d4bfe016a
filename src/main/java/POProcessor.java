/*
 * Gathers option values into each PODef by source. The constructor parses the arguments and then
 * reads any property file named on the command line, and the getters pick a value through values,
 * which may prompt on System.in. A keyword may be abbreviated to a unique prefix. Each problem
 * found goes through error, which counts it so the caller can check errorCount after construction.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Options from the command line, a property file and the keyboard.
 * A value from the command line wins over one from the property file,
 * which wins over the default.
 */
class POProcessor
{
	public static final int srcDefault  = 0;
	public static final int srcCmdLine  = 1;
	public static final int srcPropFile = 2;
	public static final int srcKeyboard = 3;
	public static String[] srcDescriptions = { "Default", "Command line", "Property file", "Keyboard" };

	public int errorCount  = 0;
	/**
	 * Each values call sets this to the source it used; showProps reads it right after that call.
	 */
	public int valueSource = srcDefault;

	protected PODef[] defs;
	protected Logger  log;

	// prompts and getKeyBoard share one reader, so piped answers all arrive
	protected static BufferedReader keyboard = null;

	public POProcessor(PODef[] defs, String[] args, Logger log)
	{
		this.defs = defs;
		this.log = log;

		for ( int i = 0; i < args.length; i++ )
		{
			if ( !args[i].startsWith("-") )
			{
				error("Unexpected argument: "+args[i]);
				continue;
			}

			PODef def = find(args[i].substring(1),"on the command line");
			if ( def == null )
				continue;

			if ( def.isSwitch() )
			{
				String value = "true";
				// A switch takes the next argument only when it is true, false, yes or no, so
				// -Debug no stores no, while -Debug -Other stores true and leaves -Other for the
				// loop.
				if ( i+1 < args.length && args[i+1].matches("(?i)true|false|yes|no") )
					value = args[++i];
				put(def,srcCmdLine,value);
			}
			else if ( i+1 < args.length )
			{
				// Any other option takes the next argument, whatever it starts with.
				put(def,srcCmdLine,args[++i]);
			}
			else
			{
				error("The option "+args[i]+" requires a value.");
			}
		}

		// This runs after every argument is parsed, so a property file value never overrides a
		// command-line one, whatever their order.
		for ( int i = 0; i < defs.length; i++ )
		{
			if ( defs[i].type.equalsIgnoreCase("Validating") && defs[i].values[srcCmdLine] != null )
				loadPropertyFile((String)defs[i].values[srcCmdLine].elementAt(0));
		}
	}

	protected void loadPropertyFile(String fileName)
	{
		Properties props = new Properties();
		try
		{
			InputStream is = new FileInputStream(fileName);
			try
			{
				props.load(is);
			}
			finally
			{
				is.close();
			}
		}
		catch ( IOException ioe )
		{
			error("The property file cannot be read: "+fileName+" ("+ioe.getMessage()+")");
			return;
		}

		for ( Enumeration keys = props.keys(); keys.hasMoreElements(); )
		{
			String key = (String)keys.nextElement();
			PODef def = find(key,"in the property file "+fileName);

			if ( def != null && def.values[srcCmdLine] == null )
				put(def,srcPropFile,props.getProperty(key).trim());
		}
	}

	/**
	 * Finds the definition that a keyword names, case insensitive, whole or
	 * abbreviated to a prefix that names one keyword alone.
	 */
	protected PODef find(String name, String where)
	{
		PODef prefixed = null;
		int   prefixCount = 0;

		for ( int i = 0; i < defs.length; i++ )
		{
			String[] names = { defs[i].keyword, defs[i].type.equalsIgnoreCase("BuiltInHelp") ? "help" : defs[i].keyword };
			for ( int j = 0; j < names.length; j++ )
			{
				// An exact match wins at once over prefixes, so with keywords Log and LogFile the
				// name log finds Log; the break below counts each definition once, even when both
				// of its names match.
				if ( names[j].equalsIgnoreCase(name) )
					return defs[i];
			}
			for ( int j = 0; j < names.length; j++ )
			{
				if ( names[j].toLowerCase().startsWith(name.toLowerCase()) )
				{
					prefixed = defs[i];
					prefixCount++;
					break;
				}
			}
		}

		// With keywords Debug and DebugLevel, Deb matches both and is ambiguous, while DebugL
		// names one alone.
		if ( prefixCount == 1 )
			return prefixed;

		error(((prefixCount == 0) ? "Unknown option " : "Ambiguous option ")+name+" "+where+".");
		return null;
	}

	protected void put(PODef def, int source, String value)
	{
		if ( def.type.equalsIgnoreCase("int") || def.type.equalsIgnoreCase("Long") )
		{
			try
			{
				Long.parseLong(value.trim());
			}
			catch ( NumberFormatException nfe )
			{
				error("The value of "+def.keyword+" is not a number: "+value);
				return;
			}
		}

		// A StringList keeps adding, so -X a -X b gives [a, b]; other types keep only the last
		// value, [b]. A value rejected above leaves the source as it was.
		if ( def.values[source] == null || !def.type.equalsIgnoreCase("StringList") )
			def.values[source] = new Vector();
		def.values[source].add(value);
	}

	protected void error(String msg)
	{
		errorCount++;
		if ( log == null )
			System.out.println("Error -- "+msg);
		else
			log.Both("Error -- "+msg);
	}

	/**
	 * @return the values of a keyword from the source that wins, asking the
	 * keyboard when it has a message and nothing else gives it.
	 */
	protected Vector values(String kw, boolean prompt)
	{
		PODef def = find(kw,"");

		// The default slot, index 0, is skipped here; a keyboard answer is stored, so a second
		// call returns it without asking again.
		for ( valueSource = srcCmdLine; valueSource <= srcKeyboard; valueSource++ )
		{
			if ( def.values[valueSource] != null )
				return def.values[valueSource];
		}

		valueSource = srcDefault;
		if ( def.defaultValue != null )
		{
			Vector value = new Vector();
			value.add(def.defaultValue);
			return value;
		}

		if ( def.message == null || !prompt )
			return null;

		for ( int i = 0; i < def.message.length; i++ )
			System.out.println(def.message[i]);

		// The answer goes through put, so a non-numeric answer for a numeric option is counted as
		// an error and null is returned.
		put(def,srcKeyboard,getKeyBoard());
		valueSource = srcKeyboard;
		return def.values[srcKeyboard];
	}

	public String getString(String kw)
	{
		return getString(kw,1);
	}

	public String getString(String kw, int i)
	{
		Vector value = values(kw,true);
		return ( value == null || i > value.size() ) ? null : (String)value.elementAt(i-1);
	}

	public int getCount(String kw)
	{
		Vector value = values(kw,true);
		return ( value == null ) ? 0 : value.size();
	}

	public boolean getBool(String kw)
	{
		String value = getString(kw);
		// Any value other than true or yes, in any case, reads as false.
		return value != null && value.trim().matches("(?i)true|yes");
	}

	public int getInt(String kw)
	{
		return Integer.parseInt(getString(kw).trim());
	}

	public boolean keywordUsed(String kw)
	{
		PODef def = find(kw,"");
		return def.values[srcCmdLine] != null || def.values[srcPropFile] != null;
	}

	public void setDefault(String kw, String value)
	{
		find(kw,"").defaultValue = value;
	}

	public String getKeyBoard()
	{
		if ( keyboard == null )
			keyboard = new BufferedReader(new InputStreamReader(System.in));

		try
		{
			String line = keyboard.readLine();
			return ( line == null ) ? "" : line;
		}
		catch ( IOException ioe )
		{
			return "";
		}
	}

	public void showProps()
	{
		for ( int i = 0; i < defs.length; i++ )
		{
			// Passing false keeps the listing from prompting.
			Vector value = values(defs[i].keyword,false);
			System.out.println(defs[i].keyword+" = "+((value == null) ? "" : value.toString())+"  src="+srcDescriptions[valueSource]);
		}
	}
}
