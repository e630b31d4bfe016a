import java.util.Vector;

/**
 * The definition of one option: its keyword, type, default value and the
 * message that asks for it on the keyboard when nothing else gives it.
 */
class PODef
{
	String   keyword;
	String   type;
	String   defaultValue;
	/**
	 * Lines printed before reading the keyboard; with null the keyboard is never asked.
	 */
	String[] message;

	// values by source, indexed as POProcessor.srcDescriptions
	Vector[] values = new Vector[POProcessor.srcDescriptions.length];

	public PODef(String keyword, String type, String defaultValue)
	{
		this(keyword,type,defaultValue,null);
	}

	public PODef(String keyword, String type, String defaultValue, String[] message)
	{
		this.keyword = keyword;
		this.type = type;
		this.defaultValue = defaultValue;
		this.message = message;
	}

	/**
	 * A switch may be followed by true, false, yes or no; any other type needs the next argument
	 * as its value.
	 */
	boolean isSwitch()
	{
		return type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("BuiltInHelp");
	}
}
