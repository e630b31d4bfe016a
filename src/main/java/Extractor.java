import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

class Extractor {
	
	public static String pgmVersion = new String("");
	
	
	public static final int extractionSuccess	=  0;
	public static final int extractionFailure	=  8;

	protected static final String  childDividor  = "!";
	protected static final int     jarBufferSize = 1024 * 20;
	protected static final int     backupBufferSize = 1024 * 20;
	protected static final int	   transferBufferSize = 1024 * 20;

	protected static Helper1	helper = null;
	
	// A general non-null log object so that not existing objects can make a statement
	protected static Logger		logStream = null;
	
	protected static HelperList	HL;
	protected static POProcessor po;

	protected static XML_Handler xmlh      = null;
	protected static String      xmlFileName = null;
	protected static boolean     validating = false;
	protected static boolean     nameSpaceAware = false;


	protected static boolean		adjust4Platform = true;	
	
	protected static long errorCount        = 0;
	protected static long warnCount         = 0;
	protected static boolean  testUnix      = false;
	protected static boolean  fDebug        = false;
	protected static boolean  fRestore      = false;
	protected static boolean  fSkipBackup   = false;

	protected static int      logVerbosity;
	
	protected static String   logFileName		= null;	
	protected static String   deltaJarName		= null;
	
	protected static String   targetDirName	    = null;	
	protected static String   targetDirFullName	= null;
	protected static String   tmpDirFullName    = null;

	protected static String   propertyFileName  = null;
	protected static String   backupJarName		= null;

	protected static Hashtable noBackupJar   = new Hashtable();		// list of BackupJar bypass conditions

	protected static Vector   helperClasses  = new Vector();
	
	protected static String   APAR           = null;
	protected static boolean  fSkipVer       = false;
	protected static String   ckSize         = null;
	protected static String   ckEdition      = null;
	protected static String   ckVersion      = null;
	
	static String      startingVersion = "Undetermined";
	static String      endingVersion = "Undetermined";
	
	protected static Vector	  pfFileUpdate     = new Vector(); 
	protected static Hashtable reSequenceJar   = new Hashtable();
	protected static Vector   ufFileVector     = new Vector();

	static Properties gProps = new Properties();	// global properties for macro resolutions

	protected static Attributes mainAttribs = null;
	
	protected static final String[] noInputJarMessage = {
		" This tool requires an input jar file.  The path/name of the  ",
		" input jar file could not be deduced, nor was it specified or",
		" implied on the command line or property file.",
		"",
		" Please provide the path/name of the jar file containing the updates.",
		"",
		" "
	};
	
	
	protected static String[]	overwriteBackupJarMessage = {
		"  This tool creates a jar file containing a backup of files",
		"  which will be modified, replaced or deleted during procesing.","",
		"  The backup jar file currently exists:","","","  This tool will not overwrite an existing file to create","  the backup jar file unless confirmation is provided.","","  Please reply 'yes' to overwrite the existing file.",""};
	
	
	protected static final String[] provideTargetMessage = {
		"  This tool requires a target directory to which to apply","  the update information from the update jar file.  For",
		"  example, 'C:\\WebSphere\\AppServer'.","","  Note that the contents of the target directory will be",
		"  modified by the execution of this tool.","","  A target directory was not specified on the command line nor","  in a property file.","","  Please provide the name of the target directory.",
		"",
		" You may abort the execution of this tool by typing \"exit\" and pressing enter",
		": "
	};

	protected static final String[] c4cPart1 = {
		"",
		"  The above file is scheduled to be updated, however, it has been   ",
		"  determined that there are several occurrences of this file on your ",
		"  system in the following locations: ",
		""
	};

	protected static final String[] c4cPart2 = {
		"",
		"  It is recommended to remove the unnecessary copies, as functionality",
		"  may be compromised due to loading order. If assistance is required ",
		"  in determining which copies are redundant please call the IBM support",
		"","",
		" Please reply 'continue' to continue with this installation.",
		""
	};

	// *******************************************************************************
	// **                                                                           **
	// ** POframework keywords involving files and other configuration like items.  **
	// **                                                                           **
	// *******************************************************************************
	// Property file specification
	protected static final String k_Version = "Version";
	protected static final String k_XMLVersion = "XMLVersion";
	protected static final String k_Debug = "Debug";
	protected static final String k_Help = "?";
	protected static final String k_LogFile = "LogFile";
	protected static final String k_Verbosity = "Verbosity";
	protected static final String k_TargetDir = "TargetDir";
	protected static final String k_JarInputFile = "JarInputFile";
	protected static final String k_BackupJar = "BackupJar";
	protected static final String k_TmpDir = "TmpDir";
	protected static final String k_Restore = "Restore";
	protected static final String k_ckVersion = "ckVersion";
	protected static final String k_NewVersion = "NewVersion";
	protected static final String k_ckEdition = "ckEdition";
	protected static final String k_ckSize = "ckSize";
	protected static final String k_SkipVer = "SkipVer";
	protected static final String k_noBackupJar = "noBackupJar";
	protected static final String k_PropertyFile = "PropertyFile";
	protected static final String k_OverWriteBackupJar = "OverWriteBackupJar";
    protected static final String k_ShowProperties = "ShowProperties";
    protected static final String k_Compression = "Compression";
    protected static final String k_EventType = "EventType";
    protected static final String k_APAR = "Apar";
    protected static final String k_PMR = "PMR";
    protected static final String k_Developer = "Developer";
    protected static final String k_Description = "Description";
    protected static final String k_UpdateXML = "UpdateXML";
    protected static final String k_XMLFileName = "XMLFileName";
    protected static final String k_Validating = "Validating";
    protected static final String k_NameSpaceAware = "NameSpaceAware";
    protected static final String k_AddHistory = "AddHistory";
    protected static final String k_DupCheck = "DupCheck";
    protected static final String k_CheckForClass = "CheckForClass";
    protected static final String k_TestUnix = "testUnix";
    protected static final String k_Force = "Force";
    protected static final String k_Call4Help = "Call4Help";
    protected static final String k_StartMsg = "StartMsg";
    protected static final String k_EndMsg = "EndMsg";

    protected static final String k_Test = "Test";



    public static void main( String []args )
	{
		
		
		HL = new HelperList();
		
		
		try
		{
			if ( testJavaVersion() )
			{
				if ( processCmdLineArgs( args ) )
				{
					process();
				}
			}								
		}
		catch (RuntimeException rte )
		{
			System.out.println("Runtime exception: "+rte);
			logError(91,"Runtime exception: "+rte);
			rte.printStackTrace(System.out);
		}
		catch ( Exception any )
		{
			any.printStackTrace();
			System.out.println("Error -- 101: "+any.getMessage());
			System.out.println("Use the -help switch to display on-line help.");
			errorCount++;
		}
		
		System.exit((errorCount>0) ? extractionFailure : extractionSuccess );
	}

// ==============================================================
// ==============================================================
// Basic command line processing and listing routines
// ==============================================================
// ==============================================================
	protected static boolean testJavaVersion()
	{
		int     javaVersion = 0;
		Helper1 h1 = new Helper1(null, 0);
		
	    javaVersion = h1.GetJavaVersion();
	    
	    
	    if ( javaVersion >= 120 )
			return true;
		
	    
		System.out.println("Error 102 -- Incorrect Java version.");
		System.out.println("  Current : "+System.getProperty("java.version"));
		System.out.println("  Required: 1.2.0 or greater.");
		System.out.println("JAR classes were not supported prior to JDK 1.2.0");
		
		return false;
	}

	protected static void process()
	{
		// Open the log stream
		initializeLogging(logFileName,logVerbosity);
		logOnly(prolix4, "Beginning processing.");

		try
		{
			// Display argument values
			describeArgs();
	
			if ( basicProcess() )
			{
				processVirtualScripts("xtr_PostScript");
				createXMLEvent();
			}
		}
		catch (NoClassDefFoundError exc)
		{
			logError( 114, "NoClassDefFoundError during process()", exc );
		}
		finally 
		{
			log("Input Jar File      : "+deltaJarName);
			log("Target Directory    : "+targetDirFullName);
			log("Backup Jar File     : "+backupJarName);
			log("Warnings issued     : "+helper.FmtNum(warnCount,0,0));
			String absolutePath = new File(logFileName).getAbsolutePath();
			log("Activity Log File   : "+absolutePath);
			log("");
			if ( errorCount > 0 )
			{
				log(Long.toString(errorCount)+" errors were noted," + 
					" functionality may be compromised.");
			}
			else if ( fRestore )
			{
				log("Restore completed with no errors.");
			}
			else if ( mainAttribs != null )
			{
				if ( mainAttribs.getValue("xtr_endMsg") == null )
					log("Operation ended with no errors");
				else
					log(Helper1.resolveMacro(mainAttribs.getValue("xtr_endMsg"),gProps)+" with no errors.");
			}
			log("");
			log("Please view the activity log for details.");
			
			// Close the log file
			closeLogStream();
		} 
	}

	protected static boolean processCmdLineArgs(String[]args) throws Exception
	{
		PODef[] pod = {
				new PODef(k_Version,"boolean","false")
				,new PODef(k_XMLVersion,"boolean","false")
				,new PODef(k_Debug,"boolean","false")
				,new PODef(k_ShowProperties,"boolean","false")
				,new PODef(k_Help,"BuiltInHelp","false")
				,new PODef(k_LogFile,"OutFileAny","Extractor.Log")
				,new PODef(k_Verbosity,"int","3")
				,new PODef(k_TargetDir,"Directory",null,provideTargetMessage)
				,new PODef(k_JarInputFile,"inFile",null,noInputJarMessage)
				,new PODef(k_BackupJar,"outFileAny",null)
				,new PODef(k_TmpDir,"Directory","." )
				,new PODef(k_Restore,"Boolean",null)
				,new PODef(k_ckVersion,"String",null)
				,new PODef(k_NewVersion,"String",null)

				,new PODef(k_ckEdition,"String",null)
				,new PODef(k_ckSize,"Long","1")
				,new PODef(k_SkipVer,"Boolean","false")
				,new PODef(k_noBackupJar,"String",null)
				,new PODef(k_PropertyFile,"Validating",null)
				,new PODef(k_OverWriteBackupJar,"boolean",null,overwriteBackupJarMessage)
				,new PODef(k_Compression,"int","9")
				,new PODef(k_EventType,"String",null)
				,new PODef(k_APAR,"String",null)
				,new PODef(k_PMR, "String",null)
				,new PODef(k_Developer,"String",null)
				,new PODef(k_Description,"String",null)
				,new PODef(k_UpdateXML,"Boolean","true")
				,new PODef(k_XMLFileName,"String",null)
				,new PODef(k_Validating, "Boolean","true")
				,new PODef(k_NameSpaceAware, "Boolean","true")
				,new PODef(k_AddHistory,"Boolean","true")
				,new PODef(k_DupCheck,"Boolean","true")
				,new PODef(k_CheckForClass,"StringList",null)
				,new PODef(k_TestUnix, "Boolean","false")
				,new PODef(k_Force,"Boolean","false")
				,new PODef(k_Call4Help, "String",null)
		};

		po = new POProcessor( pod, args, null );
		
		
		if ( po.getBool(k_ShowProperties) )
			po.showProps();

		// Set logging control
		fDebug = po.getBool(k_Debug);
		logVerbosity = po.getInt(k_Verbosity);
		testUnix = po.getBool(k_TestUnix);

		// Handle -? -VERSION  Requests
		if ( po.getBool(k_Help) )
		{
			displayOnLineHelp();
			return false;
		}

		if ( po.getBool(k_Version) )
		{
			displayVersion();
			return false;
		}

		if ( po.getBool(k_XMLVersion) )
		{
			displayXMLVersion();
			return false;
		}


		APAR         = po.getString(k_APAR);
		propertyFileName = po.getString(k_PropertyFile);
		logFileName  = po.getString(k_LogFile);
		fSkipVer     = po.getBool(k_SkipVer);
		ckEdition    = po.getString(k_ckEdition);
		ckVersion    = po.getString(k_ckVersion);
 		
		if ( !decipherNoBackupJarRequest(po.getString(k_noBackupJar) ))
			return false;

		errorCount += po.errorCount;
 		if (po.errorCount != 0)
			return false;

		return true;
	}
	
	static boolean decipherNoBackupJarRequest(String noBackupJarReq)
	{
		// Build the array of conditionals
		
		if ( noBackupJarReq == null )
			return true;
		
		// Decipher the parameter
		StringTokenizer tokenizer = new StringTokenizer(noBackupJarReq,",");

		while ( tokenizer.hasMoreTokens() )
		{
			String token = tokenizer.nextToken();
			StringTokenizer twoTokenizer = new StringTokenizer(token,"*");

			if (twoTokenizer.countTokens() != 2 )
			{
				logError(87,"processing "+POProcessor.srcDescriptions[po.valueSource]+", Invalid tokenCount for noBackUpJar request ("+token+"), entry ignored.");
				return false;
			}

			String condition = twoTokenizer.nextToken().trim();
			String target = twoTokenizer.nextToken().trim();
			
			if ( !condition.equalsIgnoreCase("ifExists") &&
				 !condition.equalsIgnoreCase("ifNotExists") )
			{
				logError(88,"processing "+POProcessor.srcDescriptions[po.valueSource]+", -NoBackupJar specification is invalid, must start with \"ifExists\" or \"ifNotExists\", found was \""+condition+"\"");
				return false;
			}

			condition = ( condition.equalsIgnoreCase("ifExists") ) ? "1" : "0";
			
			noBackupJar.put(target,condition);	
		}
		
		return true;
	}

	protected static void displayVersion()
	{

		System.out.println("System Architecture       : "+System.getProperty("os.arch"));
		System.out.println("Operating System          : "+System.getProperty("os.name"));
		System.out.println("Java version              : "+System.getProperty("java.version"));

		// Primary program and major classes
		System.out.println("Extractor                 : " + pgmVersion );
		System.out.println("HelperList                : 01.07");
		System.out.println("Helper1                   : 01.10");
		System.out.println("Logger                    : %I% (02)");
		System.out.println("Property Option Processor :  1.03");
		System.out.println("ExecCmd                   : 01.03");
		
		System.out.println("Space Checker             : 01.00");
		System.out.println("ReSequenceJar             : "+ReSequenceJar.pgmVersion);
		System.out.println("findClassInPath           : 01.01");
		
		// XML Parser
		System.out.println("XML_Handler               : 01.05");
	}

	protected static void displayXMLVersion()
	{
		XML_Handler xmlExe = new XML_Handler(logStream,false,false);
		System.out.println("XML Handler Version       : 01.05");
		System.out.println("XML Parser Version        : " + xmlExe.getVersion(fDebug));
	}

	
	// =================================================================
	// = Display Help
	// =================================================================
	public static void displayOnLineHelp()
	{
		String[] help= {
				""
				,"This program is intended to be used as part of a self-extracting jar file."
				,"Options may be specified on the command line and a subset may be specified"
				,"in a property file designated by the -PropertyFile option. Keys in the"
				,"property file are the same as the command line options and are case"
				,"insensitive. Values taken from the command will take presidentes over"
				,"values taken from the property file."
				,""
				,"Command line syntax is:"
				,"       java -jar deltaJarName (options)"
				,""
				,"       java Extractor (options)"
				,""
				,"Options are:"
				,""
				," -Version                 -- Display program version"
				," -Help                    -- Display program help"

				," -PropertyFile <PropFile> -- Read options from a property file"
				,""
				," Note: The following options may also appear in the property file. "
				,""
				," -TargetDir <targetDir>   -- Specifies the target directory."
				,"                                                  Default: None"
				," -JarInputFile <jarFile>  -- Specifies the source jar file. The"
				,"              jar file from which the Extractor came will be used"
				,"              as the default, unless the execution did not come from"
				,"              a jar file, then there is no default."
				,""
				," -BackupJar <jarFile >    -- Specifies the name of a backup jar file."
				,"                                          Default: A generated name"
				," -TmpDir <tmpDir>         -- Specifies temporary work director."
				,"                                          Default: current directory"
				," -logFile <logFile>       -- Specifies the name of the log file."
				,"                                          Default: Extractor.log"
				,"Note: Prerequisite checking preformed using values obtained in the"
				,"      product.xml file."
				,""
				," -SkipVer                 -- Skip edition/version space checking."
				,"                                          Default: to check"
				,""
				," -ckEdition <edition>     -- \"advanced\" or \"standard\" edition to"
				,"              to use in prerequisite checking."
				,"                                          Default: None"
				,""
				," -ckVersion <version>     -- Comma delimited list of acceptable versions."
				,"                                          Default: None"
				,""
				," -ckSize  <nn>            -- Minimum bytes of free space required"
				,"                                          Default: 1"
				,""
				," -Debug                   -- Enter debugging mode"
				," -Verbosity               -- Value of o to 5 to control amount of verbosity"
				,"                                          Default: 3"
				," -Restore                 -- Force restore operation"
				," -NoBackupJar  <cond)     -- Skip creation of the backupJar if cond is true."
				,"              Cond is a comma delimited list of entries indicating a condition"
				,"              that if true, a backup jar will not be created. The entry has the"
				,"              form \"ifExists*c:\\cow.txt\" or \"ifNotExist*C:\\Horses.txt\"  "
				,""
				," -OverWriteBackupJar      -- Allow overwrite of an existing backupFile"
				,""
				," -Compression n           -- Where n is a value 0 to 9 to represent the compression"
				,"                             of the output jar files."
				,""
				,"Note: Boolean entries in the property file are entered as key= true or false"
				,"          ie:  SkipVer=false"
				,""
				,"Note: All options may be abbreviated to their least"
				,"      number of uniquely identifying characters."
		};
		System.out.println("Extractor Version: " + pgmVersion );
		for (int i = 0; i<help.length; i++)
		{
			System.out.println(help[i]);
		}
	}

	protected static void describeArgs()
	{
		log("Extractor version: " + pgmVersion );
		log("");
		if ( fDebug )
			logOnly ( prolix3,"Debug request acknowledged" );
		logOnly ( prolix3,"Verbosity for logging : "+ po.getString(k_Verbosity) +"  src="+POProcessor.srcDescriptions[po.valueSource]);
		logOnly ( prolix3,"Log file : "+ po.getString(k_LogFile) +"  src="+POProcessor.srcDescriptions[po.valueSource]);

		if ( targetDirName == null )
			logOnly ( prolix3,"No command line target directory" );
		else
			logOnly ( prolix3,"Command line target directory: "+ targetDirName );

		if ( deltaJarName == null )
			logOnly ( prolix3,"No command line jar file name" );
		else
			logOnly ( prolix3,"Command line jar file name: "+ deltaJarName );
		
		logOnly ( prolix3,"Temp directory : "+ po.getString(k_TmpDir) +"  src="+POProcessor.srcDescriptions[po.valueSource]);
		logOnly ( prolix3,"Backup jar     : "+ po.getString(k_BackupJar) +"  src="+POProcessor.srcDescriptions[po.valueSource]);


		if ( propertyFileName == null )
			logOnly ( prolix3,"No property file was specified." );
		else
			logOnly ( prolix3,"Property file name : "+ propertyFileName );

		
		Enumeration enumeration = noBackupJar.keys();
	   
		if ( enumeration.hasMoreElements() )
		{
			logOnly( prolix3,"No backup jar file will be created if:");
		}
		else
		{
			logOnly( prolix3,"No command line criteria for bypassing BackupJar processing.");
		}
		while ( enumeration.hasMoreElements() )
		{
			String file = (String)enumeration.nextElement();
			String value = (String)noBackupJar.get(file);
			value = value.equals("1") ? "   exists " : "   if not exists ";
			logOnly( prolix3,value+file);
		}
	}
// ==============================================================
// ==============================================================

// ==============================================================
// ==============================================================
// Primary processing routines
// ==============================================================
// ==============================================================	
	protected static boolean basicProcess()
	{
		if ( establishDeltaJarName() )
			if ( establishTargetDir() )
				if ( establishTmpDir() )
					if ( establishBackupJar() )
					{
						
						// All information regarding required files must now be obtained.
						
						if ( APAR != null )
						{
							// Update the log file
							String []elmts = new String[helper.k_elCount];
							
							// fix the log file name
							helper.ParseFileSpec(logFileName,elmts,fDebug);

							// recalculate log file name
							logFileName = targetDirFullName+slash+"eFix"+slash+APAR+slash+elmts[helper.k_fullname];
		
							recycleLogStream(logFileName);
						}

						if ( !handlePrerequisites() )
							return false;

						if ( !check4Class() )
							return false;

						if ( !dupApplication() )
							return false;
						
						if ( !createBackup() )
						{
							return false;
						}

						if ( preprocessJarFile() )
							if ( processJarFile() )
							{
								// Complete any find/replace operations of file updates
								findReplace();
								
								// Complete any property file updates
								processPropertyFiles();
								
								// Process jar file(lib/jar) resequencing
								processReSequenceJars(); 
							}
			
						return true;
					}
		
		
		return false;
	}

		static class FUEntry
		{
			String fileName;
			Vector frList;
		}
	
		static class FRList
		{
			String find;
			String replace;
			int count;
		}
	
		static class PFUpdates
		{
			String propertyFileName;
			Vector puList;			// list of property updates
		}
	
		static class PUEvent
		{
			int function;		// function to be performed
			String key;
			String value;
			
			PUEvent(String funcDesc, String kyStr)
			{
				key = kyStr;
				value = null;
				if ( funcDesc.equalsIgnoreCase("add") )
					function = puAdd;
				else if ( funcDesc.equalsIgnoreCase("softAdd") )
					function = puSoftAdd;
				else if ( funcDesc.equalsIgnoreCase("update") )
					function = puUpdate;
				else if ( funcDesc.equalsIgnoreCase("softUpdate") )
					function = puSoftUpdate;
				else if ( funcDesc.equalsIgnoreCase("delete") )
				{
					function = puDelete;
					value = "";	// set non-null so no value is looked up
				}
				else if ( funcDesc.equalsIgnoreCase("softDelete") )
				{
					function = puSoftDelete;
					value = "";
				}
				else
				{
					function = puInError;
					key = "for key"+kyStr+", function "+funcDesc+" is invalid";
				}
			}
		}
		
		
		static final int puInError   = 0;
		static final int puAdd		 = 1;
		static final int puSoftAdd	 = 2;
		static final int puDelete	 = 3;
		static final int puSoftDelete= 4;
		static final int puUpdate	 = 5;
		static final int puSoftUpdate= 6;
		protected static int	inJarEntryCount = 0;

	protected static final String  backupJarSuffix = "_backup";
	protected static final int     backupLineNo = 5;
	protected static final String  fileIndentation = "    ";

	protected static final int scan_info_absolutePath = 0;
	protected static final int scan_info_update = 1;
	protected static final int scan_info_delete_before_write = 2;
	protected static final int scan_info_delete = 3;

	static JarOutputStream  backupJarOutput = null;
	static int              entryCount = 0;
	static String           strEntryCount = "0";
	static JarInputStream   deltaJarInput = null;

	protected static long          processCount;
	protected static boolean       consumedNextJarEntry = true;
	protected static JarEntry      nextJarEntry = null;
	protected static String        nextJarEntryName = null;
	protected static Attributes    nextEntryAttributes = null;
	protected static boolean       nextEntryAttributesFailed = false;
	protected static String        nextChildPath = null;
	protected static ChildJarEntry nextChildData = null;
	protected static final ChildJarEntry commonJarEntry = new ChildJarEntry();

	protected static final String tmpJarPrefix = "xtr";
	protected static final String jarSuffix = ".jar";
	protected static final int    manifest_info_main = 0;
	protected static final int    manifest_info_table = 1;
	protected static final String manifestVersion = "1.0";

	static byte[] IOBuf = new byte[jarBufferSize];
	protected static final String slash = System.getProperty("file.separator");
	protected static final byte[] transferBuf = new byte[transferBufferSize];

	protected static final int prolix0 = 0;
	protected static final int prolix1 = 1;
	protected static final int prolix2 = 2;
	protected static final int prolix3 = 3;
	protected static final int prolix4 = 4;
	protected static final int prolix5 = 5;

	protected static boolean establishDeltaJarName()
	{
		logOnly(prolix3, "Testing for self extracting JAR file.");
		
		Extractor  ext				= new Extractor();
		Class      cls				= ext.getClass();
		String     extResourceName	= cls.getName();
		ClassLoader clsLdr			= cls.getClassLoader();
		String     urlText			= null;

		logOnly(prolix3, "Current class is: "+extResourceName);

		extResourceName += ".class";

		URL url = clsLdr.getResource(extResourceName);
		if ( url == null )
			logError( 3, "Cannot find my own URL!  (I am the Extractor)." );
		else
		{
			urlText = url.toString();
			logOnly( prolix3, "URL is: "+urlText);

			if( urlText.startsWith("jar:")) {
				int index=urlText.indexOf("!");
				if(index > 0) {
					// skip the "jar:file:" prefix (plus the leading slash on Windows)
					int skipLen=9;
					if(!helper.isCaseSensitive()) {
						skipLen=10;
					}
					deltaJarName = urlText.substring(skipLen, index);
					logOnly( prolix4, "Established jar file name from Extractor class: "+deltaJarName );
				}
			}
		}

		// If able to establish the name of the jar load it
		if ( deltaJarName != null	)
			po.setDefault( k_JarInputFile, deltaJarName );
		
		deltaJarName = po.getString(k_JarInputFile);
		gProps.setProperty("jarname", deltaJarName);  // first guess as to jar file name

		if ( deltaJarName == null )
		{
			logError(4,"No input jar file was provided");
			return false;
		}
		
		log("Input Jar File      : "+deltaJarName+ "  src="+POProcessor.srcDescriptions[po.valueSource]);
		

		File jarFile = new File(deltaJarName);
		
		if ( ! jarFile.canRead() )
		{
			logError( 5,"The input jar file cannot be read: "+deltaJarName );
			return false;
		}
		
		try
		{
			JarFile scanningJarFile = new JarFile(jarFile);
			inJarEntryCount = scanningJarFile.size();
		   	mainAttribs = scanningJarFile.getManifest().getMainAttributes();

			if ( mainAttribs.getValue("xtr_startMsg") == null )
			{
				log("No Start message provided");
			}
			else
			{
				log(Helper1.resolveMacro(mainAttribs.getValue("xtr_startMsg"),gProps));
			}
			
			// establish the Call4Help message
		
			if( po.keywordUsed(k_Call4Help) )
			{
				gProps.setProperty("call4help", po.getString(k_Call4Help) );
			}
			else if ( mainAttribs.getValue("xtr_Call4Help") == null ) 
			{
				gProps.setProperty("call4help", "");
			}
			else
			{
				gProps.setProperty("call4help", mainAttribs.getValue("xtr_Call4Help").trim()); 
			}
			
			targetDirFullName = mainAttribs.getValue("xtr_backupFrom");	// Place into targetDirFullName 
			if ( targetDirFullName != null )
			{
				fRestore = true;
				targetDirName = targetDirFullName;			// and move to targetDirname
				po.setDefault(k_TargetDir, targetDirName);	// and update the po manager
				log("Restore operation activated");
			}

			
			String newLogFileName = mainAttribs.getValue("xtr_LogFile"); 
			
			if ( newLogFileName != null )
			{
				logFileName = newLogFileName;
				logOnly(prolix1,"This log file is being closed and switched to "+logFileName);
				closeLogStream();
				initializeLogging(logFileName,logVerbosity);
			}

			if ( ckEdition == null )
			{
				String s = mainAttribs.getValue("xtr_ckEdition");
				if ( s != null )
				{
					ckEdition = s;
				}
			}

			if ( ckVersion == null )
			{
				String s = mainAttribs.getValue("xtr_ckVersion");
				if ( s != null )
					ckVersion = s;
			}

			if ( ckSize == null )
			{
				String s = mainAttribs.getValue("xtr_ckSize");
				if ( s != null )
					ckSize = s.trim();
				else
					ckSize = po.getString(k_ckSize).trim();
			}

			if ( !po.keywordUsed(k_Force) )
			{
				String s = mainAttribs.getValue("xtr_Force");

				if ( s != null )
					po.setDefault(k_Force,s.trim());
				}
			
			// Now process any dupCheck entries
			
			if ( ! po.keywordUsed(k_DupCheck) )
			{
				String  s = mainAttribs.getValue("xtr_DupCheck");
				if ( s != null )
					po.setDefault(k_DupCheck, s);
			}
			
			// Now process any APAR

			if ( ! po.keywordUsed(k_APAR) )
			{
				String  s = mainAttribs.getValue("xtr_APAR");
				if ( s != null )
					APAR = s;
			}
			
			// Now perform any find/replace operations on files

			int seq=1;
			int lastIndex = 0;

			String attribKey = "xtr_FileUpdate"+seq;
			String specFileName = mainAttribs.getValue(attribKey);

			while ( specFileName != null )
			{
				FUEntry ufEntry = new FUEntry();
				ufEntry.fileName = specFileName;
				ufEntry.frList = new Vector();
				ufFileVector.add(ufEntry);

				lastIndex = 1;
				attribKey = attribKey+"find"+lastIndex;

				String findString = mainAttribs.getValue(attribKey);

				while ( findString != null )
				{
					FRList listing = new FRList();
					listing.count = 0;
					listing.find = findString;
					attribKey = "xtr_FileUpdate"+seq+"repl"+lastIndex;
					listing.replace = mainAttribs.getValue(attribKey);
					ufEntry.frList.add(listing);
				
					lastIndex++;
					attribKey = "xtr_FileUpdate"+seq;
					findString = mainAttribs.getValue(attribKey+"find"+lastIndex);
				}

				seq++;
				attribKey = "xtr_FileUpdate"+seq;
				specFileName = mainAttribs.getValue(attribKey);
			}
			
			// Build the list of property files to be updated
			
			seq = 1;
			lastIndex = 0;
			attribKey = "xtr_PropFile"+seq;
			specFileName = mainAttribs.getValue(attribKey);
			
			while ( specFileName != null )
			{
				PFUpdates	pufRec = new PFUpdates();
				pufRec.propertyFileName = specFileName;
				pufRec.puList = new Vector();
				pfFileUpdate.add(pufRec);

				lastIndex = 1;
				String propValue = mainAttribs.getValue(attribKey+"function"+lastIndex);

				while ( propValue != null )
				{
					String keyString = mainAttribs.getValue(attribKey+"key"+lastIndex);
					PUEvent puRec = new PUEvent(propValue,keyString );
					
					if ( puRec.value == null )
					{
						puRec.value = mainAttribs.getValue(attribKey+"value"+lastIndex);
					}

					pufRec.puList.add(puRec);
					
					lastIndex++;
					propValue = mainAttribs.getValue(attribKey+"function"+lastIndex);
				}

				seq++;
				attribKey = "xtr_PropFile"+seq;
				specFileName = mainAttribs.getValue(attribKey);
			}

			// Build the list of backup bypass conditions.
			seq = 1;
			attribKey = "xtr_noBackupJar"+seq;
			lastIndex = 0;
			
			specFileName = mainAttribs.getValue(attribKey);
			
			while ( specFileName != null )
			{
				StringTokenizer st = new StringTokenizer(specFileName,"*"); 
				
				if ( st.countTokens() != 2 )
				{
					logError(26,"Invalid tokenCount for noBackUpJar request ("+specFileName+"), entry ignored."); 
				}
				else
				{
					String condition = st.nextToken();
					String target = st.nextToken();
					noBackupJar.put(target, condition );
					
					condition = condition.equals("1") ? " if Exists " : " if Not Exists ";
					logOnly(prolix3,"Bypassing BackupJar file creation "+condition+target);
				}
				attribKey = "xtr_noBackupJar"+ ++seq;
				specFileName = mainAttribs.getValue(attribKey);
			}

			
			// Build the reSequenceJar list.

			seq = 1;
			attribKey = "xtr_reSeqJar"+seq;
			lastIndex = 0;
			
			specFileName = mainAttribs.getValue(attribKey);
			
			while ( specFileName != null )
			{
				String targetJar = mainAttribs.getValue( "xtr_reSeqList"+seq );
				if (targetJar == null )
				{
					logError(106,"Main manifest may be corrupted, xtr_reSeqList"+seq+" seems to be missing.");
				}
				else
				{
					reSequenceJar.put(specFileName,targetJar);
				}

				attribKey = "xtr_reSeqJar"+ ++seq;
				specFileName = mainAttribs.getValue(attribKey);
			}

			scanningJarFile.close();
			scanningJarFile = null;
		}
		catch ( IOException ioe )
		{
			logError(85, "failure processing the input jar file: ", ioe );
			return false;
		}
		return true;
	}

	protected static boolean establishTargetDir()
	{
		targetDirName = po.getString(k_TargetDir);

		if ( targetDirName.length() == 0 )
		{
			logError(6,"No target Directory was provided");
			return false;
		}

		if ( targetDirName.endsWith("/") || targetDirName.endsWith("\\") )
			targetDirName = targetDirName.substring(0,targetDirName.length()-1);
		
		File targetDir = new File( targetDirName );
		
		if ( ! targetDir.isDirectory() )
		{
			logError(7,"Target is not a directory: "+targetDirName);
			return false;
		}
		
		if ( ! targetDir.canWrite() )
		{
			logError(8,"Cannot write to target: "+targetDirName);
			return false;
		}
		
		targetDirName += slash;
		targetDirFullName = targetDir.getAbsolutePath();
		
		log("Target Directory    : "+targetDirFullName);
		
		return true;
	}

    protected static boolean establishTmpDir()
    {
        File tmpDir = new File( po.getString(k_TmpDir) );
        if ( tmpDir.exists() )
        {
            if ( tmpDir.isDirectory() )
            {
                tmpDirFullName = tmpDir.getAbsolutePath();
                log("Temporary Directory : "+tmpDirFullName);
                return true;
            }
            
            tmpDirFullName = null;
            logError(58,"Temporary directory is not a directory: "+po.getString(k_TmpDir));
            return false;
        }
        
        tmpDirFullName = null;
        logError(59,"Temporary directory does not exist: "+po.getString(k_TmpDir));
        return false;
    }

    protected static boolean establishBackupJar()
    {
        if ( fRestore )		// establishBackupJar
            return true; 

        // Determine if the backup jar file should be bypassed
        Enumeration enumeration = noBackupJar.keys(); 
        
        while ( enumeration.hasMoreElements() )
        {
        	String criteria = (String)enumeration.nextElement();
        	String flag     = (String)noBackupJar.get(criteria);
        	
        	criteria = ResolveMacro(criteria);

        	boolean status = new File(criteria).exists();
        	boolean request = flag.equals("1"); 
        	
        	if ( request == status )
        	{
        		log("Bypassing Backup Jar file creation due to");
        		
        		if ( request ) 
        			log(" the existance of "+criteria);
        		else
        			log(" the absence  of "+criteria);
        		
        		fSkipBackup = true;
        		return true;
        	}
        }


        // Now get the actual name of the backup jar file
        backupJarName = po.getString(k_BackupJar);

        if ( backupJarName == null )
        {
            String[] elmts = new String[helper.k_elCount];
            
            if ( !helper.ParseFileSpec(deltaJarName, elmts, false) )
                return false;

            if ( APAR == null )
            {
            	backupJarName = elmts[helper.k_drive] +
                                elmts[helper.k_path] +
                                elmts[helper.k_name] +
                                backupJarSuffix +
                                "." +
                                elmts[helper.k_ext];

            }
			else
			{
				backupJarName = targetDirFullName+slash+"eFix"+slash+APAR+slash+
								elmts[helper.k_name] +
								backupJarSuffix +
				                "." +
				                elmts[helper.k_ext];
			}

            logOnly( prolix2,"Generated backup jar: "+backupJarName);
        }

        File backupFile = new File( backupJarName );
        backupJarName = backupFile.getAbsolutePath();
        
        // if the backup file exists, check if user will allow overwrite
        
        if ( backupFile.exists() )
        { 
            logError( 57, "Backup jar file already exists: "+backupJarName );

			if( po.getBool(k_OverWriteBackupJar) )
			{
				log("Backup Jar File     : "+backupJarName);
				log(POProcessor.srcDescriptions[po.valueSource]+" accepts overwrite of existing backup file.");
				errorCount--;		// the overwrite was accepted, so the error above does not count
				return true;
			}
			else
			{
				log(POProcessor.srcDescriptions[po.valueSource]+" does not accept overwrite of backup jar; aborting: "+backupJarName);
				return false;
			}			
        }

		log("Backup Jar File     : "+backupJarName);
		return true;
    }

	protected static boolean handlePrerequisites()
	{
		if ( fRestore )		// handlePrerequisites
		{
			logOnly(prolix3,"Size/Edition/Version verification is skipped during a restore.");
			return true;
		}
		
		if ( fSkipVer )
		{
			logOnly(prolix3,"Size/Edition/Version verification has been bypassed by request.");
			return true;
		} 

		// Verify the prerequisites
		return verifyPrerequisites();
	}
	
	protected static boolean verifyPrerequisites() 
	{
		logOnly(prolix3, "Verifying prerequisites");
        Vector	messages = new Vector();
		// check space
		boolean  requirementSatisfied = true;
		final String satisfiedMsg = "          requirement satisfied";
		
		if ( ckSize == null )
			ckSize = "?";
		
		if ( ! ckSize.equals("?") )
		{
			logOnly(prolix3,"Space requirements       : "+ helper.FmtNum(Long.parseLong(ckSize),0,0) + " Bytes");

			FileSystemSpace fsSpace = new FileSystemSpace();
	
			requirementSatisfied = fsSpace.ensure( messages,ckSize,targetDirFullName,fDebug);
	
			// This class completely manages diagnostic messages.
			if ( messages.size() > 0 )
			{
				requirementSatisfied = false;
				logError(52,"The class FileSystemSpace() returned the following messages:");
				for (int i = 0; i < messages.size(); i++)
				{
					log((String)messages.elementAt(i));
				}
				messages.clear();
			}
			
			if ( requirementSatisfied )
			{
				logOnly(prolix3,satisfiedMsg);
			}
			else
			{
				logError(51,"The minimum space required of "+helper.FmtNum(Long.parseLong(ckSize),0,0)+" bytes is not available on fileSystem "+targetDirFullName);	
			}
		}
		else
		{
			logOnly(prolix3,"Space requirements       : "+ ckSize + " Bytes");
		}
		// check version
		if ( ckVersion == null )
			ckVersion = "?";
		
		logOnly(prolix3,"Version requirements     : "+ ckVersion);

		if ( !ckVersion.equals("?")	)
		{
			if ( !loadXMLHandler() )
			{
				logError(113,"XMLHandler() failed to load");
				requirementSatisfied = false;
				return false;
			}

			String[] search = {"#document","websphere","appserver","version"};
			String actual = xmlh.query(fDebug,xmlFileName,search);

			if ( actual == null )
			{
				logError(123,"Failed to identify existing version.");
				return false;
			}
			
			logOnly( prolix3, "  Starting Version is ("+actual+")");			
			
			boolean found = false;
			StringTokenizer st = new StringTokenizer(ckVersion,",");
			while ( st.hasMoreTokens() )
			{
				String version = st.nextToken().trim();
				if ( version.equals(actual) )
				{
					found = true;
					break;
				}
			}
			
			if ( ! found )
			{
				logError(115,"The current Websphere version of "+actual+" is incorrect for this maintenance update. This update is for versions" + ckVersion);
				requirementSatisfied = false;
			}
		}
		
		// check edition
		if ( ckEdition == null )
			ckEdition = "?";
	
		logOnly(prolix3,"Edition requirements     : "+ ckEdition);
			
		if ( !ckEdition.equals("?") )
		{
			if ( !loadXMLHandler() )
			{
				logError(116,"XMLHandler() failed to load");
				requirementSatisfied = false;
				return false;
			}

			String[] search = {"#document","websphere","appserver","edition","name"};
			String actual = xmlh.query(fDebug,xmlFileName,search);

			if ( actual == null )
			{
				logError(124,"Failed to identify existing edition.");
				return false;
			}

			if ( !actual.equals(ckEdition) )
			{
				logError(117,"The current Websphere edition of "+actual+" is incorrect for this maintenance update, which requires " + ckEdition + "."  );
				requirementSatisfied = false;
			}
		}




		if ( requirementSatisfied )
			logOnly(prolix3,"Prerequisites have been satisfied.");
		else
			logError(50,"Prerequisites have not been satisified.");
		
		return requirementSatisfied;
	}

	
	protected static boolean check4Class() 
	{
		if( po.keywordUsed(k_CheckForClass))				// CheckForClass		
		{
			log("Checks for singular occurrence of selected files in progress. src:cmdLine");
			Properties setUpCmd = getSetUpCmd();		// get the set up cmd information

			for ( int i = 1; i <= po.getCount(k_CheckForClass); i++ )
			{
				String classList = po.getString(k_CheckForClass,i);
				if ( !c4cProcessList(classList, setUpCmd) )
				{
					return false;
				}
			}
			
			return true;
		}

		// try the manifest

		String classList = mainAttribs.getValue("xtr_Check4Class");
		if ( classList == null )
			return true;

		log("Checks for singular occurrence of selected files in progress. src:manifest");
		logOnly(prolix2,"   "+classList);

		Properties setUpCmd = getSetUpCmd();		// get the set up cmd information

		StringTokenizer st = new StringTokenizer(classList,",");
		while ( st.hasMoreTokens() )
		{
			String classEntry = st.nextToken();
			if ( !c4cProcessList(classEntry, setUpCmd) )
				return false;
		}
		
		return true;
		
	}

	static protected boolean c4cProcessList(String className, Properties  setUpCmd)
	{
		Vector occuranceVec = new Vector();
		Vector locatePathVec = new Vector();
		StringBuffer errMsg = new StringBuffer();
		findClassInPath fi = new findClassInPath();
		
		
		log("  Searching for occurances of "+className);

		if ( systemClassPath == null )
			getSystemClassPath();		// fill the static variable
		
		// Check the system classpath

		if ( systemClassPath == null )
		{
			logOnly(prolix3,"System classpath could not be obtained,  not checked for "+className);
		}
		else
		{
			
			log("    Interrogating system classpath.");
			logOnly(prolix3, "    Interrogating system classpath: "+systemClassPath);
	        int results = fi.locate( errMsg, systemClassPath, className, locatePathVec );
	        handleErrMsg(errMsg,false);
	        
			// 0 = not found, 1 = found once, otherwise found several times
			if ( results == 0 )
			{
				logOnly(prolix3,"The class "+className+", was not found on the system classpath."); 	
			}
			else if ( results == 1 )
			{
				logOnly(prolix3,"The class "+className+", was found on the system classpath.");
				occuranceVec.add(((String)locatePathVec.elementAt(0)).replace('\\','/'));
			}
			else 
			{
				for ( int i=0; i<locatePathVec.size(); i++ )
				{
					occuranceVec.add(((String)locatePathVec.elementAt(i)).replace('\\','/'));
				}
			}
			locatePathVec.clear();	// done with the locate results
		}


		// Check the assess the classpath from admin.config
		
		File adminConfig = new File(targetDirFullName+slash+"bin"+slash+"admin.config");
		
		if ( ! adminConfig.exists() )
		{
		 	logOnly(prolix3,adminConfig.getAbsolutePath()+" was not found, CheckForClass function bypassed.");
		}
		else
		{
			Properties pros = new Properties();

			try
			{
				InputStream is = new FileInputStream( adminConfig );
				pros.load(is);
				is.close();
			}
			catch (FileNotFoundException fnf )
			{
				logError(121,"FileNotFoundException for "+adminConfig.getAbsolutePath(),fnf);
				return false;
			}
			catch (IOException ioe )
			{
				logError(122,"IOException on "+adminConfig.getAbsolutePath(),ioe);
				return false;	
			}

			String classpath = "com.ibm.ejs.sm.adminserver.classpath";
			String value = pros.getProperty(classpath);
			
			if (value == null)
			{
			 	logOnly(prolix3,"The key "+classpath+", was not found in "+adminConfig.getAbsolutePath());
			 	logOnly(prolix3,"     The admin.config classpath is being bypassed for the "+"CheckForClass.");
			}
			else
			{
				log("    Interrogating admin.config classpath.");
				logOnly(prolix3,"      Interrogating "+adminConfig.getAbsolutePath()+" classpath, key="+classpath);

				int results = fi.locate(errMsg,value,className,locatePathVec);
		        
				if (errMsg.length() > 0 )
				{
					log(" Processing "+adminConfig.getAbsolutePath()+"  key="+classpath);
					handleErrMsg(errMsg,false);
				}
				
				if ( results == 0 )
				{
					logOnly(prolix3,"The class "+className+", was not found on the admin.config classpath."); 	
				}
				else if ( results == 1 )
				{
					logOnly(prolix3,"The class "+className+", was found on the admin.config classpath.");
					value = ((String)locatePathVec.elementAt(0)).replace('\\','/');
					if ( occuranceVec.contains(value) )
					{
						logOnly(prolix3, "   the entry has been registered in a prior search." );
					}
					else
					{
						occuranceVec.add(value);
					}
				}
				else 
				{
					for ( int i=0; i<locatePathVec.size(); i++ )
					{
						value = ((String)locatePathVec.elementAt(i)).replace('\\','/');
						if ( occuranceVec.contains(value) )
						{
							continue;  // duplicate entry
						}
						occuranceVec.add(value);
					}
				}
				locatePathVec.clear();	// done with the locate results
			}
		}

		// Check the assess the classpath from setupAdmin and adminServer

		String batchDef[][] = new String[4][2];
		
		batchDef[0][0] = "/bin/setenv.bat";
		batchDef[0][1] = "CLASSPATH";

		batchDef[1][0] = "/bin/adminclient.bat";
		batchDef[1][1] = "WAS_CP";
		
		batchDef[2][0] = "/bin/debug/adminserver.bat";
		batchDef[2][1] = "WAS_CP";
		
		batchDef[3][0] = "/bin/debug/setupadmin.bat";
		batchDef[3][1] = "WAS_CP";
		
		for ( int i=0; i<batchDef.length; i++ )
		{
			String batchClasspath = c4cProcessBat(errMsg,batchDef[i],setUpCmd);
			
			if ( batchClasspath != null )
			{
				int results = fi.locate( errMsg, batchClasspath, className, locatePathVec);				
				handleErrMsg(errMsg,false);
				
				if ( results == 0 )
				{
					logOnly(prolix3,"The class "+className+", was not found in the "+batchDef[i][0]+" classpath."); 
				}
				else if ( results == 1 )
				{
					logOnly(prolix3,"The class "+className+", was found on the "+batchDef[i][0]+" classpath.");
					String fnd = ((String)locatePathVec.elementAt(0)).replace('\\','/');
					if ( occuranceVec.contains(fnd) )
					{
						logOnly(prolix3, "   the entry has been registered in a prior search." );
					}
					else
					{
						occuranceVec.add(fnd);
					}
				}
				else 
				{
					for ( int j=0; j<locatePathVec.size(); j++ )
					{
						String fnd = ((String)locatePathVec.elementAt(j)).replace('\\','/');
						if ( occuranceVec.contains(fnd) )
						{
							continue; // duplicate entry
						}
						occuranceVec.add(fnd);
					}
				}
				locatePathVec.clear();	// done with the locate results
			}
		}
		
		if ( occuranceVec.size() == 0 )
		{
			logOnly(prolix3, "The object "+className+", was not found." );		
		}
		else if ( occuranceVec.size() == 1 )
		{
			logOnly(prolix3, "A single occurance of object "+className+", was not found at "+occuranceVec.elementAt(0) );
		}
		else
		{
			System.out.println("");
			
			logStream.BothRaw("               "+className);	// overwrite anything on the line
			for ( int i=0; i<c4cPart1.length; i++)
			{
				logStream.BothRaw(c4cPart1[i]);
			}
			
			for ( int i=0;i<occuranceVec.size(); i++ )
			{
				logStream.BothRaw((i+1)+") "+occuranceVec.elementAt(i));
			}
			for ( int i=0; i<c4cPart2.length; i++)
			{
				logStream.BothRaw(Helper1.resolveMacro(c4cPart2[i],gProps));
			}
			
			String keyboardInput = po.getKeyBoard();
			logOnly(prolix2,"Relpy was "+keyboardInput);
		
			if ( keyboardInput.equalsIgnoreCase("continue") ) {
				return true;
			} else { 
				return false;
			}			
		}
        
		return true;
	}
	
	/*************************************************************************************
	 *  Gleans the classpath value from a WebSphere batch file.
	 *  
	 *  It searches for ASSIGNMENT statements of the form "SET VARIABLE=Value" where the 
	 *  variable equals bp[1].
	 *  
	 *  All values found are joined with an intervening ";" and returned after %...%
	 *  resolution.
	 *  
	 */

	static String c4cProcessBat( StringBuffer errMsg, String []bp, Properties setUpCmd)
	{
		final int batFound = 0;
		
       	File batchFile = new File( targetDirFullName +bp[0] );

        if ( ! batchFile.exists() )
		{
		 	logOnly(prolix3,"The file "+batchFile.getAbsolutePath()+" does not exist, CheckForClass function bypassed.");
			return null;
		}
        
		log("    Interrogating "+bp[0]);
		logOnly(prolix3,"    Interrogating classpath in "+batchFile.getAbsolutePath());
	        
		Vector msgVec = new Vector();
		Vector clasPth = helper.file2Vector(msgVec,targetDirFullName+bp[0]);	// read the file
		
		for ( int i = 0; i< msgVec.size(); i++ )	// collect messages if they exist 
		{
			errMsg.append((String)msgVec.elementAt(i));
		}

        StringBuffer  cpBuf = new StringBuffer();
		// Determine the batch file classpath value
		for (int i=0; i<clasPth.size(); i++)
		{
			String line = ((String)clasPth.elementAt(i)).trim();
			if (line.length() < 7 || !line.toLowerCase().substring(batFound,batFound+4).equals("set "))
				continue;

	    	StringTokenizer st = new StringTokenizer(line.substring(4),"=");
	       	
			if ( st.countTokens() != 2 || 
					!st.nextToken().trim().equalsIgnoreCase(bp[1]) )
				continue;
			String value = (st.nextToken()).trim();

			if ( cpBuf.length() == 0 )
			{
				cpBuf.append(value);
			}
			else
			{
				cpBuf.append(";").append(value);
			}
		}
		
		setUpCmd.setProperty(bp[1], ""); 	// avoid stimulation of variable

		// % % resolution
		return resolvePctPct(cpBuf.toString(),setUpCmd);
	}

	static String resolvePctPct(String text,Properties jProps)
    {
    	int i = 0;				// start of text not yet copied
    	int searchIndex = 0;	// where the next '%' search starts
    	int pctIndex;
    	StringBuffer newValue = new StringBuffer();
    	
    	while ( (pctIndex=text.indexOf('%',searchIndex)) != -1 )
    	{
    		searchIndex = pctIndex+1;

    		// batch parameters such as %1 are left as they are
    		if ( pctIndex+1 >= text.length() || Character.isDigit(text.charAt(pctIndex+1)) )
    			continue;

    		int closingPctIndex = text.indexOf('%',pctIndex+1);
    		if ( closingPctIndex == -1 )
    			continue;
    		
    		newValue.append(text.substring(i,pctIndex));

    		String key = text.substring(pctIndex+1,closingPctIndex);
    		String value = jProps.getProperty(key);
    		i = closingPctIndex+1;
    		searchIndex = i;
    		
    		if ( value == null )
    		{	
    			newValue.append(text.substring(pctIndex,i));
    			continue;
    		}

    		newValue.append(value);
    	}
    	newValue.append(text.substring(i));
    	return newValue.toString();
    }
	

	static Properties getSetUpCmd()
	{
		
		String          setupCmdLine;
		Vector			messages = new Vector();
		Properties      jProps = new Properties();
		boolean			fFindJavaHome = true;		// java home to find FALSE when found 
		boolean			fFindDB2Home = true;
		
		jProps.setProperty("WAS_HOME", targetDirFullName);	// used by the some set up batch files
	       
		if ( !helper.isCaseSensitive() && !testUnix )
		{
			setupCmdLine = targetDirFullName+ "/bin/setupCmdLine.bat";
		}
		else
		{
			setupCmdLine = targetDirFullName+ "/bin/setupCmdLine.sh";
		}
	
		Vector   lines = null;
		logOnly(prolix3, "Processing "+setupCmdLine);

		lines = helper.file2Vector(messages, setupCmdLine);
		
		spewMsg(messages,false,true);		// pass false - use log, but not logOnly
			
		if ( lines == null )
			return jProps;

		int  outer = lines.size();

		 // Primary loop over file information
        for ( int lp = 0; lp < outer; lp++ )
    	{

    		String tpLine = (String)lines.elementAt(lp);

    		if ( fFindJavaHome )
    		{
    			int index = tpLine.indexOf("JAVA_HOME");
    			if (index != -1)
    			{
    				fFindJavaHome = false;
    				int eqIndex = tpLine.indexOf("=");

    				if ( eqIndex >= 0 )
    				{
						jProps.setProperty("JAVA_HOME", Helper1.resolveMacro(tpLine.substring(eqIndex+1).trim(),jProps));
    				}
    			}
    		}
            
    		if (fFindDB2Home)
    		{
    			int index = tpLine.indexOf("DB2Driver");		// database driver
    			if ( index == -1 )							// database home
       			{
    				index = tpLine.indexOf("DB2_HOME");
    			}
    			if ( index != -1 )
    			{
    				fFindDB2Home = false;
    				int eqIndex = tpLine.indexOf("=");

    				if ( eqIndex >= 0 )
    				{
						jProps.setProperty("DB2Driver", Helper1.resolveMacro(tpLine.substring(eqIndex+1).trim(),jProps));
    				}
    			}
    		}
    	}
    	
    	logOnly( prolix3,"JAVA_HOME=("+jProps.getProperty("JAVA_HOME")+")" );
    	logOnly( prolix3,"DB2Driver=("+jProps.getProperty("DB2Driver")+")");
    	
    	return jProps;
	}  

	protected static void spewMsg(Vector messages,boolean logOnly,boolean clearAfterSpew)
	{
		for (int i=0; i < messages.size(); i++)
         {
			if ( logOnly )
				logOnly(prolix3,(String)messages.elementAt(i));
			else
				log((String)messages.elementAt(i));
         }
		if ( clearAfterSpew )
			messages.clear();
	}
	
	protected static boolean handleErrMsg(StringBuffer errMsg,boolean logOnly)
	{
		boolean isErr = false;
		if ( errMsg.length() == 0 )
         	return isErr;

		if ( logOnly )
			logOnly(prolix3,errMsg.toString());
		else
			log(errMsg.toString());	// spew messages
        
		if ( errMsg.toString().startsWith("Error") )
		{
			errorCount++;
			isErr = true;
		}
		else if ( errMsg.toString().startsWith("Warning") )
        	warnCount++;
        
		errMsg.delete(0,errMsg.length());
		
		return isErr;
	}
	
	static String systemClassPath = null; 
	static void getSystemClassPath()
	{
		ExecCmd    execCmd = new ExecCmd(adjust4Platform);			
		Vector     userResult = new Vector();
		final      boolean appendToLast = false;
		final      boolean displayFailedCommands = false;
		
		if ( helper.isCaseSensitive() )
			execCmd.Execute("echo $CLASSPATH",appendToLast,displayFailedCommands, userResult);
		else
			execCmd.Execute("echo %classpath%" ,appendToLast,displayFailedCommands, userResult);
		
		if ( userResult.size() > 0 )
			systemClassPath = (String)userResult.elementAt(0);
	}


	protected static boolean  dupApplication()
	{
		if ( fRestore )				// dupApplication
			return true;

		if ( !po.getBool(k_DupCheck))
		{
			log("Bypassing checking for duplicate application of this update by -DupCheck request.");
			return true;
		}
		
		
		if ( !loadXMLHandler() )
		{
			logError(118,"XMLHandler() failed to load");
			return false;
		}
		
		String s = po.getString(k_EventType);    // EventType 
		if ( s == null )
		{
			s = mainAttribs.getValue("xtr_EventType");
		}
		String event = ( s == null ) ? null : s.trim();
		
		if ( event == null || event.length() == 0 )
		{
			log("Bypassing checking for duplicate application of this update because no -eventType was provided.");
			return true;
		} 
		
		String APARnumber = po.getString(k_APAR);

		if ( APARnumber == null )
		{
			APARnumber = mainAttribs.getValue("xtr_APAR");
		}
		if ( APARnumber != null && APARnumber.length() != 0 )
		{
			logOnly( prolix3, "This is a eFix type update. APAR ("+APARnumber+")" );
		}
		else
		{
			logOnly( prolix3, "This is a non eFix type update." );
			APARnumber = null;
		}
		
		String description = po.getString(k_Description);
		
		if ( description == null )
		{
			description = mainAttribs.getValue("xtr_Description");
		} 
		if ( description == null )
		{
			description = "None";
		}
		else
		{
			description = description.trim();
		}
		
		int lastIndex = -1;		// -1 not found or not a match to the last update
								// otherwise the last index of the last application
		// get the events
		Vector eventVec = xmlh.getEvents(fDebug,xmlFileName);
		
		if ( eventVec == null )
		{
			log("No prior history events noted.");
			return true;
		}
		
		for ( int i=0; i<eventVec.size(); i++ )
		{
			HelperList.HistoryEventInfo xrec = (HelperList.HistoryEventInfo)eventVec.elementAt(i);
			if ( APARnumber == null )
			{
				if ( description.equals(xrec.description) )
				{
					if ( xrec.type.equals("BackOut") )
					{
						lastIndex = -1;
					}
					else if ( event.equals(xrec.type)  )
					{
						lastIndex = i;
					}
				}
			}
			else
			{
				if ( APARnumber.equals(xrec.APAR) )
				{
					if ( xrec.type.equals("BackOut") )
					{
						lastIndex = -1;
					}
					else if ( event.equals(xrec.type)  )
					{
						lastIndex = i;
					}
				}
			}
		}
		
		if ( lastIndex > -1 )
		{
			HelperList.HistoryEventInfo xrec = (HelperList.HistoryEventInfo)eventVec.elementAt(lastIndex);
			
			if ( APARnumber == null )
			{
				logError(119," The "+event+" update,  "+xrec.description+",  was last applied on "+xrec.sqlTime+".");	
			}
			else
			{
				logError(120," The "+event+" update, APAR "+APARnumber+",  was last applied on "+xrec.sqlTime+".");
			}
			
			if ( !po.getBool(k_Force) )
			{
				log(" Duplicate updates are not allowed unless -Force is specified.");
				log(" Recomendation is to uninstall the current update via "+xrec.backupJarName);
				
				return false;
			}
			
			log(" This duplicate update will proceed because -Force was specified.");
		}

		return true;
	}

	protected static boolean createBackup()
	{
		if ( fRestore )				// createBackup
			return true;
		
		if ( fSkipBackup )
			return true;
		
		Object [] objArray = scanDeltaJar();

		if ( objArray == null )
		{
			logError( 65,"Unable to open delta jar: "+deltaJarName);
			return false;
		}

		if ( !recordScanToBackup(objArray) )
		{
			logError( 66,"Failed to create backup: "+backupJarName);
			return false;
		}
		
		return true;
	}
	
	protected static Object[] scanDeltaJar()
	{
		// open the delta jar
		deltaJarInput        = openJarInput(deltaJarName);

		if ( deltaJarInput == null )
		{
			logError( 62,"Unable to open delta jar: "+deltaJarName);
			return null;
		}

		// process delta jar
		Object [] objArray = null;
		objArray = basicScanDelta();

		// close delta jar
		boolean fClosed = closeJarStream(deltaJarInput,deltaJarName);

		if ( !fClosed )
		{
			logError(60,"Failed to close delta jar: "+deltaJarName);
			objArray=null;
		}
		deltaJarInput = null;
		return objArray;
	}
	


	static class BKJattribs
	{
		String name;
		Attributes attribs;
	}

	/**
	 * Pass through the delta jar to obtain attributes that will be used in the following
	 * passes.
	 * 
	 * The intent is to generate a preliminary reading of all entries to determine information 
	 * relevant to the following processing steps.
	 * 
	 * <ul>- Obtain file/jar entry(sub-jar) names that will be updated in a vector.</ul>
	 * <ul>- Obtain file/jar entry(sub-jar) names that will be deleted in a vector.</ul>
	 * <ul>- Obtain file names that ahve to be deleted before they can be replaced. </ul>  
	 *  
	 */
	protected static Object[] basicScanDelta()
	{
		log("Determining files to back up");

		long        scanCount = 0;
		JarEntry    scanEntry;
		String      scanName;
		Attributes  scanAttributes;
				
		Vector absoluteNames				= new Vector();	// String of absolute path jar files
		Vector deltaUpdateNames				= new Vector();	// String Updated file names
		Vector deltaDeleteBeforeWriteNames	= new Vector();	// String of files to be deleted before they can be written
		Vector deltaDeleteNames				= new Vector();	// String of file entries that cause a delete
				
		

		try
		{
			while ( (scanEntry=deltaJarInput.getNextJarEntry()) != null )
			{

				++scanCount;

				scanName = scanEntry.toString();
				ChildJarEntry subEntryX = splitJarEntry(scanName); 

				if ( subEntryX != null || scanEntry.isDirectory() )
				{
					logOnly(prolix4, "Entry for child jar; skipping: "+scanName );
				}
				else
				{
					try
					{
						scanAttributes = scanEntry.getAttributes();
					}
					catch ( IOException io )
					{
						logError(14,"Failed to retrieve jar entry attributes: "+deltaJarName);
						return null;
					}
					
					// Determine if path is absolute
					
					boolean fUseAbsolutePath = testKeyForAbsolutePath(scanAttributes);

					String  currentName = fUseAbsolutePath ? scanName : targetDirName + scanName; 
					
					if	( testKeyForHelperClass(scanAttributes) )	// Identify helper class
					{
						helperClasses.add(scanName);
					}
					
					if  ( testKeyForNoRestore(scanAttributes) )		// Ignore non-restore files
					{
						logOnly(prolix4, "   "+"Entry marked for no-restore; skipping: "+ scanName );
					}
					else if	( 	new File(currentName).exists() )		// Calculate updates
					{
						// Put directly into delta entry name vector without any testing for duplicates.
						logOnly(prolix4, "   "+"Entry will overwrite existing file: "+scanName );
						deltaUpdateNames.addElement(scanName);

						if ( testKeyForDeleteBeforeWrite(scanAttributes) )  	// Preserve files to be deleted before write
						{
							logOnly(prolix4, "   "+"Preserving delete before write: "+ scanName );
							deltaDeleteBeforeWriteNames.addElement(scanName);
						}
						if ( fUseAbsolutePath ) 	// Preserve absolute Path
						{
							logOnly(prolix4, "   "+"Preserving use of absolute path: "+ scanName );
							absoluteNames.addElement(scanName);
						}
						
					}
					else if ( testKeyForDelete(scanAttributes) )		// Ignore delete attributes for files
					{
						logOnly(prolix4, "   "+"Entry to delete non-existent file; ignoring: "+scanName );
					}
					else if ( !testKeyForNoDelete(scanAttributes) )		// add files to be deleted
					{                                 // if file does not exist and the no-delete key is not specified
						logOnly(prolix4, "   "+"Entry to place new file; adding delete entry: "+ scanName );
						deltaDeleteNames.addElement(scanName);
						if ( fUseAbsolutePath )
						{
							logOnly(prolix4, "   "+"Preserving use of absolute path: "+ scanName );
							absoluteNames.addElement(scanName);
						}
					}
					else
					{
						logOnly(prolix4, "   "+"Entry marked for no-delete; ignoring: "+scanName );
					} 					// not a new file & not marked delete
				}
				
				percentComplete("scanning",scanCount,inJarEntryCount,3000);				
			}		// while ( (scanEntry=deltaJarInput.getNextJarEntry()) != null )

			percentComplete("scanning",scanCount+1,inJarEntryCount,0);
			log(" ");

		} // try
		catch (IOException ioe)
		{
			logError( 75,"Failed to seek to next jar entry: "+deltaJarName);
			return null;
		}
		
		
		logOnly( prolix4, "Scanned ("+Long.toString(scanCount)+") entries.");
		logOnly( prolix4, "Completed scanning for backup information: "+deltaJarName+
					" into: "+backupJarName);
		
		// All files to be updated due to any string find/replace operations MUST be backed up.
		// Due to possible interrogation operations the delta jar may not contain them

		for ( int i=0; i<ufFileVector.size(); i++ )
		{
			FUEntry uef = (FUEntry)ufFileVector.elementAt(i);
			String  targetFile = uef.fileName;

			if ( !deltaUpdateNames.contains(targetFile) )
			{
				if ( !deltaDeleteNames.contains(targetFile) )
				{
					deltaUpdateNames.add(targetFile);
				}
				else	// Well, not really a problem, but at least notifiy user
				{
					logOnly(prolix2,"Note: File scheduled to be modified is new: "+targetFile);
				}
			}
			else
			{
				logOnly(prolix4,"String/Replace file "+targetFile+", backup already scheduled");				
			}
		}

		// All property files that will be updated, must be backed-up. 
		for ( int i=0; i<pfFileUpdate.size(); i++ )
		{
			PFUpdates pfUpdate = (PFUpdates)pfFileUpdate.elementAt(i); 
			String  targetFile = pfUpdate.propertyFileName;
			
			if ( !deltaUpdateNames.contains(targetFile) )
			{
				if ( !deltaDeleteNames.contains(targetFile) )
				{
					deltaUpdateNames.add(targetFile);
				}
				else	// Well, not really a problem, but at least notifiy user
				{
					logOnly(prolix2,"Note: Property file scheduled to be modified is new: "+targetFile);
				}
			}
			else
			{
				logOnly(prolix4," Property file "+targetFile+", backup already scheduled");				
			}
		}
		
		Enumeration enumKeys = reSequenceJar.keys();
		
		while ( enumKeys.hasMoreElements() )
		{
			String targetFile = (String)enumKeys.nextElement();
			
			if ( !deltaUpdateNames.contains(targetFile) )
			{
				if ( !deltaDeleteNames.contains(targetFile) )
				{
					deltaUpdateNames.add(targetFile);
				}
				else	// Well, not really a problem, but at least notifiy user
				{
					logOnly(prolix2,"Note: Jar file scheduled to be re-sequenced is also shcheduled for deletion : "+targetFile);
				}
			}
			else
			{
				logOnly(prolix4,"Re-sequence jar file "+targetFile+", backup already scheduled");				
			}
		}
		
		
		// Enumeration through the scan.manifest for an specific force backup entries
		int backupEntry = 0;
		String fileToBackup;
		do 
		{
			fileToBackup = mainAttribs.getValue("xtr_forcebackup"+(backupEntry++));
			if ( fileToBackup != null )
			{
				deltaUpdateNames.add( ResolveMacro(fileToBackup) );
			}
		} while ( fileToBackup != null );
		
		// Return the array of Objects.
		
		Object [] objArray = new Object[4];
		objArray[scan_info_absolutePath] = absoluteNames;
		objArray[scan_info_update] = deltaUpdateNames;
		objArray[scan_info_delete_before_write] = deltaDeleteBeforeWriteNames;
		objArray[scan_info_delete] = deltaDeleteNames;
		return objArray;
	} // protected static Object[] basicScanDelta()

	protected static long time2Display = 0;
	
	static void percentComplete(String msg, long entriesDone,int totalEntries,int intervalMS)
	{	
		if ( intervalMS == 0 )
		{
			time2Display = 0;
		}
		
		if ( System.currentTimeMillis() > time2Display )
		{
			long percentComplete;
			if ( totalEntries == 0 )
				percentComplete = 0;
			else
				percentComplete = ( entriesDone * 100 )/totalEntries;
			
			System.out.println(logStream.CurrentTimeStamp()+msg+" "+pad(entriesDone,Integer.toString(totalEntries).length())+" of "+Integer.toString(totalEntries)+"  "+pad(percentComplete,3)+"% complete");

			time2Display = System.currentTimeMillis()+intervalMS;
		}
	}
	
	protected static boolean recordScanToBackup(Object []objArray)
	{
		
		// Prepare the manifest, create backup jar file output stream and jar stream.
		
		Manifest backupJarManifest = createManifest();
		
		Attributes mainAttributes  = backupJarManifest.getMainAttributes();
		Map        mapEntries      = backupJarManifest.getEntries();

		// set entries to the backup jar file
	    mainAttributes.putValue(Attributes.Name.MAIN_CLASS.toString(), "Extractor" );
	    mainAttributes.putValue("JDK-Level",System.getProperty("java.vm.version")+" "+System.getProperty("java.vm.vendor"));
	    mainAttributes.putValue("TimeStamp",logStream.CurrentTimeStamp());
	    mainAttributes.putValue("xtr_backupFrom",targetDirFullName);
	    mainAttributes.putValue("xtr_LogFile",logFileName);
	    if ( mainAttribs.getValue("xtr_Description") != null )
	    	mainAttributes.putValue("xtr_Description", mainAttribs.getValue("xtr_Description"));
	    if ( mainAttribs.getValue("xtr_APAR") != null )
	    	mainAttributes.putValue("xtr_APAR", mainAttribs.getValue("xtr_APAR"));
	    if ( mainAttribs.getValue("xtr_PMR") != null )
	    	mainAttributes.putValue("xtr_PMR", mainAttribs.getValue("xtr_PMR"));
	    mainAttributes.putValue("xtr_EventType","BackOut");
	    if ( mainAttribs.getValue("xtr_Developer") != null )
	    	mainAttributes.putValue("xtr_Developer",mainAttribs.getValue("xtr_Developer"));
	    if ( mainAttribs.getValue("xtr_XMLFileName") != null )
			mainAttributes.putValue("xtr_XMLFileName",mainAttribs.getValue("xtr_XMLFileName"));
	     
		if ( mainAttribs.getValue("xtr_Validating") != null )
	    	mainAttributes.putValue("xtr_Validating",mainAttribs.getValue("xtr_Validating"));

	    if ( mainAttribs.getValue("xtr_NameSpaceAware") != null )
	    	mainAttributes.putValue("xtr_NameSpaceAware",mainAttribs.getValue("xtr_NameSpaceAware"));

	    if ( mainAttribs.getValue("xtr_AddHistory") != null )
	     	mainAttributes.putValue("xtr_AddHistory",mainAttribs.getValue("xtr_AddHistory"));
	     
	 	// record the script commands for any potential rollback operation
	     
	     
		 String  cmdStr = "xtr_PreScript";
		 String  item = null;
		 int     seq = 0;
	     int     cmdSeq = 0;
	    
	     
	     item = mainAttribs.getValue(cmdStr+seq);
	     while ( item != null )
	     {
	     	mainAttributes.putValue(cmdStr+seq, item);
			cmdSeq =0;
			String undoCmdItem = mainAttribs.getValue(cmdStr+seq+"UnCmd"+cmdSeq);
			while ( undoCmdItem != null )
			{
	     		mainAttributes.putValue(cmdStr+seq+"Cmd"+cmdSeq, undoCmdItem);
				undoCmdItem = mainAttribs.getValue(cmdStr+seq+"UnCmd"+(++cmdSeq));
			}
			item = mainAttribs.getValue(cmdStr+(++seq));
	     }

	     cmdStr = "xtr_PostScript";
	     seq = 0;
	     cmdSeq =0;

	     item = mainAttribs.getValue(cmdStr+seq);
	     while ( item != null )
	     {
	     	mainAttributes.putValue(cmdStr+seq, item);
			cmdSeq =0;
			String undoCmdPostItem = mainAttribs.getValue(cmdStr+seq+"UnCmd"+cmdSeq);
			while ( undoCmdPostItem != null )
			{
	     		mainAttributes.putValue(cmdStr+seq+"Cmd"+cmdSeq, undoCmdPostItem);
				undoCmdPostItem = mainAttribs.getValue(cmdStr+seq+"UnCmd"+(++cmdSeq));
			}
			item = mainAttribs.getValue(cmdStr+(++seq));
	     }

		 // record any helper classes that may be associated withe delta jar
		 
		 Attributes perEntryAttributes = new Attributes();
		 perEntryAttributes.putValue("xtr_noRestore","true");
		 perEntryAttributes.putValue("xtr_HelperClass", "true");	
		 
		 
		 for ( int i=0; i<helperClasses.size(); i++ )
		 {
			String entryname = (String)helperClasses.elementAt(i);
			
			mapEntries.put(entryname,perEntryAttributes);
		 }		
		 
		 
		// Enumerate the entries and add in each of the files with their corresponding active delete attributes

		Vector entryData = null;
		
		entryData = (Vector)objArray[scan_info_absolutePath];
		for ( int i=0; i<entryData.size(); i++ )
		{
			String entryname = (String)entryData.elementAt(i);
			log("Recording absolutePath entry into manifest: "+entryname);
			updateMap(mapEntries,entryname,"xtr_absolutePath","true");
		}
		
		entryData = (Vector)objArray[scan_info_delete];
		for ( int i=0; i<entryData.size(); i++ )
		{
			String entryname = (String)entryData.elementAt(i);
			updateMap(mapEntries,entryname,"xtr_delete","true");
		}
		
		entryData = (Vector)objArray[scan_info_delete_before_write];
		for ( int i=0; i<entryData.size(); i++ )
		{
			String entryname = (String)entryData.elementAt(i);
			updateMap(mapEntries,entryname,"xtr_deleteBeforeWrite","true");
		}

		
		
		// Open the jar and include the manifest
		backupJarOutput      = openJarOutput( backupJarName, backupJarManifest );

		if ( backupJarOutput == null )
		{
			logError( 11,"Unable to open backup jar: "+backupJarName);
			return false;
		}

		
		// First, index delta jar and write helper classes into the jar file
		
		boolean success   = true;	// default to success 
		JarFile deltaJar = null;
		
		try
		{
			deltaJar = new JarFile(deltaJarName);
		}
		catch (IOException ioe )
		{
			logError( 2, "Failed to open jar "+deltaJarName,ioe );
			success = false;
		}

		if ( success )
		{
			for ( int i=0; success && i<helperClasses.size(); i++ )
			{
				String entryName = (String)helperClasses.elementAt(i);
				success = addHelperClass( entryName, deltaJar );
			}
			
			try
			{
				deltaJar.close();
			}
			catch (IOException ioe )
			{
				logError( 69,"Failed to close jar "+deltaJarName,ioe);
				success=false;
			}
		
		}

		if ( success )
		{
			success = basicRecordScan(objArray);
			if ( !success )
			{
				logError(61,"Failed record scan to backup jar: "+backupJarName);
			}
		}
		
		// close the backup jar file
		boolean fClosed = closeJarStream(backupJarOutput,backupJarName);
		if ( !fClosed )
		{
			logError(84,"Failed to close backup jar: "+backupJarName);  
			success=false;
		}
		backupJarOutput = null;
		
		logOnly(prolix4,"BackUp Completed : "+backupJarName);
		
		return success;
	}
	
	
	protected static void updateMap(Map map, String key, String attributeKey, String attributeValue )
	{
		Attributes pea = (Attributes)map.get(key); 
		
		if (pea == null )
		{
			pea = new Attributes();
		}
		
		pea.putValue(attributeKey,attributeValue);
		map.put(key,pea);
	}
	
	static protected boolean  addHelperClass(String entryName, JarFile deltaJar)
	{

		logOnly( prolix5,"Adding helper class "+entryName+" to backup Jar");

		JarEntry jarEntry = deltaJar.getJarEntry(entryName);
		
		if ( jarEntry == null )
		{
			logError( 63,"Helper Entry not found:"+entryName);
			return false;
		}
		
		
	    InputStream inputStream = null;
		
		// Retrieve the input stream for the entry.
		try
		{
			inputStream = deltaJar.getInputStream(jarEntry);
		}
		catch ( IOException ioe )
		{
			logError( 67," jarFile.getInputStream() failed",ioe);
			return false;
		}
	
		boolean success = true;
		
		if ( transferAcross( inputStream, backupJarOutput, entryName ) == -1 )
		{
			success=false;
		}
		
		// clean up
		try
		{
			inputStream.close();
		}
		catch (IOException ioe )
		{
			logError( 68,"close of inputStream failed: ", ioe );
			success = false;
		}
		
		return success;
		
	} // private static boolean addHelperClass(String entryName, JarFile deltaJar)

	

	protected static boolean basicRecordScan(Object [] stuff)
	{

		Vector      fileList;
		Vector      deleteList;
		Vector      qualifiedList;


		fileList 		= (Vector)stuff[scan_info_update];
		deleteList 		= (Vector)stuff[scan_info_delete];
		qualifiedList	= (Vector)stuff[scan_info_absolutePath]; 
		
		int  differential = fileList.size() + deleteList.size();
		long entriesRead = 0;

			
		// Record delete-only entries


		for ( int del=0; del<deleteList.size(); del++ )
		{
			String itemName = (String)deleteList.elementAt(del);
			logOnly ( prolix5,"Recording delete entry for: "+itemName+" into jar." );
			
			JarEntry newDeleteEntry = new JarEntry(itemName);
			
			try
			{
				backupJarOutput.putNextEntry(newDeleteEntry);
			}
			catch (IOException ioe)
			{
				logError( 78,"Failed to prepare new backup entry: "+ itemName, ioe);
				return false;
			}

			if ( !transferDeleteByte(backupJarOutput) )
			{
				logError(71,"Failed to fill delete entry.");				
				return false;
			} 
			logOnly(prolix3,"adding delete entry for: "+itemName);
			entriesRead++;
		}
		
		for ( int lp=0; lp<fileList.size(); lp++ )
		{
			String entryName = (String)fileList.elementAt(lp);
			logOnly ( prolix5,"Recording update entry for: "+entryName+" into jar." );
			
			JarEntry newEntry = new JarEntry(entryName);
			
			// seek to the next entry and set the correct entry name
			try
			{
				backupJarOutput.putNextEntry(newEntry);
			}
			catch (IOException ioe)
			{
				logError( 77,"Failed to prepare new backup entry: "+ entryName, ioe);
				return false;
			}

			String fullyQualifiedPathFileName = qualifiedList.contains(entryName) 
												? entryName 
												: targetDirName + entryName;
			
			if ( transferIn(backupJarOutput,fullyQualifiedPathFileName) == -1 )
			{
				logError(76,"Failed to fill backup entry: "+entryName);
			}
			else
			{
				logOnly(prolix3,"Backup "+entryName);
				entriesRead++;
			}
			percentComplete("Backing Up",entriesRead,differential,4000);
		}
		
		percentComplete("Backing Up",entriesRead,differential,0);

		logOnly(prolix4,"Recorded backup jar entries: "+backupJarName);
		return true;
	}

	// Process jar contents

	protected static boolean preprocessJarFile()
	{
		// Determine number of entries

		processVirtualScripts("xtr_PreScript");
		logOnly(prolix4,"Processing jar file entries.");

		try
		{
			JarFile inputJar = new JarFile(deltaJarName,false);
			entryCount = inputJar.size()-1;	// one is the manifest
			strEntryCount = Integer.toString(entryCount);

			logOnly(prolix3,"Entries in the jar file: "+strEntryCount);
			displayJarManifest(inputJar);
			inputJar.close();
		}
		catch ( IOException ioe )
		{
			logError(9,"IOException processing jar file entries",ioe);
			return false;
		}
		log("");
		logOnly(prolix3,"Scanned "+strEntryCount+" update entries.");
		
		return true;
	}

	
	// Process jar contents

	protected static boolean processJarFile()
	{
		boolean success;
		
		logOnly( prolix3, "Processing jar: "+deltaJarName);
		
		deltaJarInput        = openJarInput(deltaJarName);

		if ( deltaJarInput == null )
		{
			logError( 73,"Unable to open delta jar: "+deltaJarName);
			return false;
		}

		try
		{
			success = true;
			basicProcessJarFile();
		}
		finally
		{
			boolean closed = closeJarStream(deltaJarInput,deltaJarName);
			deltaJarInput = null;
			if (!closed)
			{
				logError(64,"Failed to close delta jar: "+deltaJarName);
				success = false;
			}
		}

		if ( success )
			logOnly(prolix3,"Completed processing jar: "+deltaJarName);
		
		return success;
	}

	/**
	 * Basic process of a jar file, independent of open/close mechanisms. 
	 */
	protected static void basicProcessJarFile()
	{
		fetchNextJarEntry();
		while ( nextJarEntry != null )
		{
			consumeNextJarEntry();
			handleNextJarEntry();
			fetchNextJarEntry();
		}
		percentComplete("Applying entry",processCount,entryCount,0);
	}
	

	// Attempts to retrive the next parent jar entry regardless of
	// its presumed relation to the previous jar entry.

	protected static void clearConsumedJarEntry()
	{
		consumedNextJarEntry = false;
		nextJarEntry = null;
		nextJarEntryName = null;
		nextEntryAttributes = null;
		nextEntryAttributesFailed = false;
		nextChildPath = null;
		nextChildData = null;
	}

	protected static void consumeNextJarEntry() 
	{
		consumedNextJarEntry = true;
		return;
	}

	protected static void fetchNextJarEntry()
	{
		if ( !consumedNextJarEntry )
			return;
			
		clearConsumedJarEntry();

		try
		{
			nextJarEntry = deltaJarInput.getNextJarEntry();
		}
		catch (IOException ioe)
		{
			logError( 12,"Unable to scan next jar entry of: "+deltaJarName,ioe);
			return;
		}

		// If at the end, do not process further.

		if (nextJarEntry == null)
		{
			logOnly( prolix3,"Reached the end of entries.");
			return;
		}

		// Examine the next entry.
		nextJarEntryName = nextJarEntry.toString();
		try
		{
			nextEntryAttributes = nextJarEntry.getAttributes();
			nextEntryAttributesFailed = false;
		}
		catch (IOException ioe)
		{
			logError( 22,"Failed to retrieve jar entry attributes: "+nextChildPath);
			nextEntryAttributes = null;
			nextEntryAttributesFailed = true;
		}

		// Split the next entry, determine its filename & keys
		
		if ( testKeyForAbsolutePath(nextEntryAttributes) )
		{
			nextChildPath = nextJarEntryName;
		}
		else
		{
			nextChildPath = targetDirName + nextJarEntryName;
			splitNextJarEntry();
		}
		
		// Failure to split the jar is ok depending on the context.

		++processCount;
		percentComplete("Applying entry",processCount,entryCount,4000);

		return;
	}

	/**
	 * Splits {@link #nextJarEntryName} into its component parts
	 * assigning them to fields in {@link #nextChildData}. The
	 * next jar entry is presumed to be a child jar entry. Otherwise
	 * a null value is assigned to {@link #nextChildData}.
	 * 
	 * <p>A check of {@link #nextChildData} for null is required.
	 */
	protected static void splitNextJarEntry() 
	{
		nextChildData = splitJarEntry(nextJarEntryName);
	}

	/**
	 * Split the specified jar entry into its component child parts,
	 * writing them into the shared {@link #commonJarEntry}.
	 * 
	 * @param entryName fully qualified name to be split.
	 * 
	 * @return the shared child entry when this entry is a valid child entry,
	 * otherwise null is returned.
	 */
	protected static ChildJarEntry splitJarEntry(String entryName)
	{
		return splitJarEntry(entryName,commonJarEntry);
	}

	/**
	 * Split the specified jar entry into its component child parts.
	 * If the entry is not a child, a null value is returned.
	 * 
	 * @param entryName fully qualified name to be split.
	 * @param childData object into which the name is written. 
	 * 
	 * @return childData when this entry is a child
	 * name. Otherwise null.
	 */
	protected static ChildJarEntry splitJarEntry(String entryName, ChildJarEntry childData)
	{
		int firstIndex = entryName.indexOf(childDividor);
		
		if ( firstIndex == -1 )
		{
			// entry is not for a child jar
			return null;
		}
		
		
		// Obtain the parent name.
		childData.parentJarName = entryName.substring(0,firstIndex); 

		// Locate start of the filename
		
		int secondIndex = entryName.indexOf(childDividor,firstIndex+1);
		
		if ( secondIndex == -1 )
		{
			// entry is new to the child and is a file entry
			childData.isFileEntry = true;
			childData.entryName = entryName.substring(firstIndex+1);
		}
		else
		{
			// entry is either an attribute entry for the child
			// or an update of an existing entry within the child
			childData.isFileEntry = false;
			childData.entryName = entryName.substring(secondIndex+1);
		}
		
		// Return our new split.
		return childData;
	}

	/**
	 * Container for child jar entry name and splitting rules. 
	 */
	static class ChildJarEntry
	{
		/**
		 * Name of the parent jar file for the corresponding child jar entry. 
		 */
		public String parentJarName;

		/**
		 * Name of the corresponding child jar entry unique to its parent
		 * jar file. An empty name on a non-file entry denotes the
		 * main attributes.
		 */
		public String entryName;
		
		/**
		 * Flag indicating if the child jar entry applies to a file
		 * entry within the child jar file.
		 * <ul>
		 * <li> <b>true</b> the entry applies to a file within the child.
		 * <li> <b>false</b> the entry applies to attributes of the child jar. 
		 * </ul>
		 */
		public boolean isFileEntry;
		

		/**
		 * Initialize ChildName with defaulted values.
		 */
		public ChildJarEntry()
		{
			parentJarName = null;
			entryName = null;
			isFileEntry = true;
		}

		/**
		 * Return true when this entry is an attribute entry with an
		 * empty entry name, i.e. it applies to the main attributes.
		 */
		public boolean isMain()
		{
			return !isFileEntry && (entryName.length() == 0); 
		}
		
	}
	
	/**
	 * handle the assumed jar entry among its useful parts.
	 */
	protected static void handleNextJarEntry()
	{
		if ( nextJarEntry.isDirectory() )
		{
			handleDirJarEntry();
		}
		else
		{
			handleFileJarEntry();
		}
	}

	protected static void handleDirJarEntry()
	{
		logOnly( prolix4, "Handling entry as directory: "+nextChildPath);

		ensureDirectory(nextChildPath);
	}
	
	protected static void handleFileJarEntry()
	{
		logOnly( prolix4, "Handling entry as file: "+nextChildPath);
		
		if ( nextChildData != null )
		{
			logError( 13,"Unexpected child jar entry: "+nextJarEntryName);
			return;
		}
	
		if ( nextEntryAttributesFailed )
		{
			logError( 74,"Failed to retrieve jar entry attributes: "+nextChildPath);
			return;
		}

		if ( testKeyForJar(nextEntryAttributes) )
		{
			// may have sub entries
			applyJarEntryJar();
		}
		else if ( testKeyForNoRestore(nextEntryAttributes) )
		{
			logOnly( prolix4,"   Marked for no restore; ignoring: "+nextChildPath);
		}
		else if ( testKeyForDelete(nextEntryAttributes) )
		{
			if ( !testKeyForNoDelete(nextEntryAttributes) )
			{
				deleteJarEntryFile();
			}
			else
			{
				logOnly( prolix3,"  Marked for delete and no delete; ignoring: "+nextChildPath); 
			}
		}
		else
		{
			
			extractJarEntryFile(testKeyForDeleteBeforeWrite(nextEntryAttributes));
			
			if (nextEntryAttributes != null)
			{
				String chmodVal = nextEntryAttributes.getValue("xtr_chmod"); 
				if ( chmodVal != null ) 
				{
					String chmodcmd;
	
					if(helper.isCaseSensitive()) {
						chmodcmd = "chmod "+chmodVal+" "+nextChildPath;
					} else {
						chmodcmd = "attrib "+chmodVal+" "+nextChildPath;
					}
					logOnly(prolix3," Command="+chmodcmd);

					ExecCmd    execCmd = new ExecCmd();			
					int        result;
					Vector     userResult = new Vector();
					final      boolean failureAppend = false;
					final      boolean failureIgnore = false;
			
					result = execCmd.Execute(chmodcmd,failureAppend,failureIgnore,userResult); 
					logOnly(prolix3,""+result);

					for (int i=0;  i < userResult.size(); i++ )
					{
						logOnly(prolix3,"Line #" + i + " "+ userResult.elementAt(i));
					}

					return;
				}
			}
		}

		return;
	}
	
	protected static void deleteJarEntryFile()
	{
		enforceFileAbsence(nextChildPath);
		return;		
	}
	
	/**
	 * @param fRemoveBeforeWrite delete the existing file before extracting
	 */
	protected static void extractJarEntryFile(boolean fRemoveBeforeWrite)
	{
		
		logOnly( prolix4,"Extracting file: "+nextChildPath);
		
		String  ourPath = (new File(nextChildPath)).getAbsolutePath();
		
		boolean directoryPresent = ensureDirectory(ourPath.substring(0,ourPath.lastIndexOf(slash)));

		
		if ( !directoryPresent )
		{
			logError( 17,"Unable to create directory for extraction: "+nextChildPath);
			return;
		}


		if (fRemoveBeforeWrite)
		{
			logOnly( prolix4,"Deleting file before extraction: "+nextChildPath);
			boolean deleted = enforceFileAbsence(nextChildPath);
			if (!deleted)
			{
				logError( 93,"Unable to delete file before extraction: "+nextChildPath);
				return;
			}
			logOnly( prolix4,"Deleted file before extraction: "+nextChildPath);
		}

		if ( transferOut(deltaJarInput, nextChildPath) == -1 )
		{
			logError( 18,"Extraction failed: "+nextChildPath);
		}
		else
		{
			logOnly( prolix4,"Extracted file: "+nextChildPath);	
		}
		
		return;
	}
	
	protected static void applyJarEntryJar()
	{
		// Pass the work to interior function
		basicApplyJarEntryJar();

		// No matter what happened,
		// skip any remaining child entries.
		consumeChildEntries();
	}
	
	protected static void basicApplyJarEntryJar()
	{
		// Examines jar's manifest:
		// - main attributes
		// - per-entry attributes

		logOnly( prolix3,"Applying jar handling: "+nextChildPath);
		
		
		// Cache the child's parent jar file name.
		
		String ourPath = nextChildPath;

		fetchNextJarEntry();

		// Ensure the directory for the child
		if ( !ensureJarDirectory(ourPath) )
		{
			logError( 19,"Unable to ensure jar directory: "+ourPath);
			return;
		}
		
		// Check if the child exists
		Manifest manifest;		// jar manifest.
		boolean  existingJar;	// presense of existing child jar.

		if ( !testForJar(ourPath) )
		{
			logError( 20,"Jar file does not exist: "+ourPath);
			log("Generating empty jar manifest.");
			manifest = createManifest();
			existingJar = false;	// not (sub-existing jar)
		}
		else
		{
			logOnly( prolix3,"Jar file exists: "+ourPath);
			
			// Load existing manifest
			manifest = loadManifest(ourPath);
			existingJar = true;		// child jar exists
			
			if ( manifest == null )
			{
				logError( 21,"Unable to load existing jar manifest: "+ourPath);
				return;
			}
		}

		// Extract attributes from the manifest.
		Object [] manAttr = convertManifest(manifest);
		Attributes   jarAttributes    = (Attributes)manAttr[manifest_info_main];
		Hashtable    entryAttributes  = (Hashtable)manAttr[manifest_info_table];


		// Process attributes of the delta jar. Iteratively fetches 
		// attribute entries until a non-attribute entry is reached.
		// The latter is presumed to correspond to a file entry.
		// NOTE: The expectation is that no file entries will occur
		// prior to any subsequent attribute entry for a file.
		
		
		while ( (nextChildData != null) && (!nextChildData.isFileEntry) )
		{
			// Next entry has been determined to be an
			// attribute entry for the current child jar.

			// Consume the attribute entry.
			consumeNextJarEntry();
			logOnly( prolix4,"Processing attribute entry: "+nextChildPath);
			String entryNameString = nextChildData.entryName;

			if ( nextEntryAttributesFailed )
			{
				// Warning already issued.
			}
			else if ( nextEntryAttributes == null )
			{
				logError( 23,"Detected no jar entry attributes: "+nextChildPath);
			}
			else
			{

				// Apply the attributes to the parent.
				// NOTE: When the delete function is specified,
				// the complete attribute set is dropped 
				// for the child or the parent. 

				if ( testKeyForDelete(nextEntryAttributes) )
				{
					// complete attribute delete request
					if (nextChildData.isMain())
					{
						// complete manifest delete.
						jarAttributes = new Attributes();
						logOnly( prolix3,"Deleted main attributes.");
					}
					else 
					{
						if ( entryAttributes.remove(entryNameString) == null )
						{
							logOnly( prolix3,"No old entry to remove.");
						}
						else
						{
							logOnly( prolix3,"Removed old entry.");
						}
					}
				}
				else if (nextChildData.isMain())
				{
					// main attribute add
					jarAttributes = nextEntryAttributes;
					logOnly( prolix3,"Replaced main attributes.");
				}
				else
				{
					// add this already parsed attribute
					if (entryAttributes.put(entryNameString,nextEntryAttributes) == null)
					{
						logOnly( prolix3,"Added attributes.");
					}
					else
					{
						logOnly( prolix3,"Replaced attributes.");						
					}
				} // else // add or attribute to the jar for an entry
			} // else // nextEntryAttributes != null

			// Fetch next jar entry.
			fetchNextJarEntry();

		} // while ( (nextChildData != null) && (!nextChildData.isFileEntry) )

		
		// All updated jar attribute (along with the mainAttributes of the
		// parent jar are packaged up and ready to create the manifest. 
		Manifest newManifest = buildManifest(jarAttributes,entryAttributes);




		// Create the temporary jar file
		File    tmpFile;
		String  tmpName;

		try
		{
			tmpFile = File.createTempFile(tmpJarPrefix,jarSuffix,new File(po.getString(k_TmpDir)));
			tmpName = tmpFile.toString();
			logOnly( prolix3,"Selected temporary jar file name: "+tmpName);
		}
		catch ( IOException ioe )
		{
			logError( 24,"IOException selecting temporary jar file name",ioe);
			return;
		}


		// Open the temporary jar file using the new manifest.
		FileOutputStream    tmpJarFileOutput = null;
		JarOutputStream      tmpJarOutput     = null;
		try
		{
			tmpJarFileOutput = new FileOutputStream(tmpFile);
			tmpJarOutput      = new JarOutputStream(tmpJarFileOutput, newManifest);
			logOnly( prolix3,"Opened temporary jar file: "+tmpName);
		}
		catch ( IOException ioe )
		{
			logError( 25,"IOException opening temporary jar file: "+tmpName,ioe);
			return;
		}

		
		// Populate the temporary jar file one delta jar entry at a time.
		boolean updateFailure = false;
		
		// Sets of entries explicitly deleted and updated
		Hashtable deletedFiles = new Hashtable();
		Hashtable updatedFiles = new Hashtable();
		
		
		//	Process each parent/child jar entry sequence.
		
		while ( (nextChildData != null) && (nextChildData.isFileEntry) )
		{
			// Next entry has been determined to be an entry for
			// accomodating the current child jar.

			// Consume the attribute entry.
			consumeNextJarEntry();
			String entryNameString = nextChildData.entryName;
			logOnly( prolix4,"Processing next delta entry: "+entryNameString);

			
			if ( nextEntryAttributesFailed )
			{
				// Warning already issued.
			}
			else if (testKeyForDelete(nextEntryAttributes))
			{
				logOnly( prolix3,"Recording entry as deleted: "+entryNameString);
				deletedFiles.put(entryNameString,entryNameString);
			}
			else
			{
				logOnly( prolix4,"Transferring entry data: "+entryNameString);
				// Transfer the contents of the entry of the 
				// parent jar to the child jar. 
				//
				// Note: When transfer fails,
				// an error has been issued.
				//
				// The temporary jar file is unreliable
				// but processing will continue.
				if ( transferAcross(deltaJarInput,tmpJarOutput,entryNameString) == -1 )
				{
					logError( 27,"Transfer failed: "+entryNameString);
					updateFailure = true;
				}
				else
				{
					logOnly( prolix4,"Recording entry as updated: "+entryNameString);
					updatedFiles.put(entryNameString,entryNameString);
				}
			} // else // transferring entry to jar
			

			// Fetch next jar entry.
			fetchNextJarEntry();
			
		}  // while ( (nextChildData != null) && (nextChildData.isFileEntry) )


		// All delta jar file entries for this child have been collected.
		// No more jar entries will arrive for this child.
		
		// Copy the remaining entries of the existing jar file, unless
		// a failure has already occurred. The old manifest is not copied.

		if ( existingJar && !updateFailure)
		{

			// Open the existing jar file for input.
			FileInputStream oldJarFileInput = null;
			JarInputStream   oldJarInput     = null;
			
			try
			{
				oldJarFileInput = new FileInputStream(ourPath);
				oldJarInput     = new JarInputStream(oldJarFileInput,false);
			}
			catch (IOException ioe)
			{
				logError(28,"Failed to open existing jar input stream: " + ourPath,ioe );
				updateFailure=true;
			}

			if ( !updateFailure )
			{
				logOnly( prolix4,"Old jar is open; processing entries.");
				String oldEntryName = null;

				JarEntry oldEntry;
				// Loop through existing jar input stream.
				try
				{
					while ((oldEntry=oldJarInput.getNextJarEntry()) != null)
					{
						oldEntryName = oldEntry.toString();
						// Skip the deleted
						if ( deletedFiles.get(oldEntryName) != null )
						{
							logOnly( prolix4,"   Skipping jar entry marked for deletion: "+oldEntryName);
						}
						// Skip the updated or new
						else if ( updatedFiles.get(oldEntryName) != null )
						{
							logOnly( prolix4,"   Skipping jar entry marked for replacement: "+oldEntryName);
						}
						else if ( oldEntryName.equalsIgnoreCase("META-INF/MANIFEST.MF"))
						{
							// Don't transfer the old manifest
							logOnly( prolix4,"   Skipping jar entry for manifest: "+oldEntryName);
						}
						else
						{
							logOnly( prolix4,"   Transferring jar entry: "+oldEntryName);
							// Copy this entry to the temporary jar.
							if ( transferAcross(oldJarInput,tmpJarOutput,oldEntryName) == -1 )
								updateFailure = true;
						}
						oldEntryName = null;
					}
				}
				catch(IOException ioe)
				{
					if ( oldEntryName == null )
					{
						logError( 29,"IOException seeking next entry: "+ourPath,ioe);
					}
					else
					{
						logError( 30,"IOException transferring from: "+ourPath+""+oldEntryName,ioe );
					}
					updateFailure=true;
				}
			} // if ( !updateFailure )


			// Close the old jar file
			if ( oldJarInput != null )
			{
				try
				{
					oldJarInput.close();
				}
				catch ( IOException ioe )
				{
					logError( 31,"Failed to close existing jar input stream: " + ourPath,ioe);
				}
				oldJarInput     = null;
			}
		} // if ( existingJar && !updateFailure )

		// No more entries to be written to the temporary jar file.

		if ( tmpJarOutput != null )
		{
			// Close the temporary jar file
			try
			{
				tmpJarOutput.close();
			}
			catch ( IOException ioe )
			{
				logError( 32,"Failed to close temporary jar: "+tmpName,ioe);
			}
			tmpJarOutput     = null;
		}


		// Copy the updated file to where the original file stood.
		// If the transfer failed, do not copy.

		if ( !updateFailure )
		{
			logOnly( prolix3,"Transferring "+tmpName+""+ourPath);
			try
			{
				binaryTransfer(tmpName, ourPath, false);
				logOnly( prolix3,"Temporary jar file has been copied.");
			}
			catch ( FileNotFoundException fnfe)
			{
				logError( 33,"File not file transferring temporary jar: "+tmpName+""+ourPath,fnfe);
			}
			catch ( IOException ioe )
			{
				logError( 34,"IOException transferring temporary jar: "+tmpName+""+ourPath,ioe);
			}	
		}
		else
		{
			logOnly( prolix3,"Skipping copy of temporary jar file; failure during transfer.");
		}

		// Delete the temporary file
		if (!tmpFile.delete())
		{
			logError( 35,"Failed to delete temporary jar file: "+tmpName);
		}
		else
		{
			logOnly( prolix3,"Deleted temporary jar file: "+tmpName);
		}

	} // protected static void basicApplyJarEntryJar()
	
	protected static void consumeChildEntries()
	{
		// Skip all remaining child entries of the subjar.
		while ( nextChildData != null )
		{
			consumeNextJarEntry();
			log("Skipping child jar entry: "+nextChildPath);
			fetchNextJarEntry();
		}
		return;
	}

	// Utility
	
	protected static Object[] convertManifest(Manifest jarManifest)
	{
		Attributes mainAttributes = jarManifest.getMainAttributes();
		Hashtable  entryAttributes = new Hashtable();

		Map        manifestMap = jarManifest.getEntries();
		Set        mapSet = manifestMap.keySet();
		Iterator   iterator = mapSet.iterator();

		while ( iterator.hasNext() ) {
			//each entry in manifestMap has (entryName,(attributeKey,attributeValue))
			String key = (String)iterator.next();
			Attributes attributes = jarManifest.getAttributes(key);
			entryAttributes.put(key,attributes);
		}

		Object[] collection = { mainAttributes, entryAttributes };
		return collection;
	}
	
	/**
	 * Load and return the manifest from a jar file.
	 * If the manifest is not present, an empty manifest
	 * is created and returned. When possible the jar file
	 * is closed on exit.
	 * 
	 * @param jarPathString full path/name of the jar file.
	 * 
	 * @return jar manifest. Returns null on an error.
	 */
	protected static Manifest loadManifest(String jarPathString)
	{
		// Open the jar file
		JarFile jarFile = null;
		try
		{
			jarFile = new JarFile(jarPathString,false);
		}
		catch (IOException ioe)
		{
			logError( 36,"IOException opening jar: "+jarPathString,ioe);
			return null;
		}

		// Obtain manifest from the jar file
		Manifest jarManifest = null;
		try
		{
			jarManifest = jarFile.getManifest();
			if (jarManifest == null)
			{
				jarManifest = createManifest();
			}
		}
		catch ( IOException ioe )
		{
			logError( 37,"Failed to read manifest of jar: "+jarPathString,ioe);
		}

		// Close the jar file
		try
		{
			jarFile.close();
		}
		catch (IOException ioe)
		{
			logError( 38,"Failed to close jar: "+jarPathString,ioe);
			jarManifest = null;
		}
		jarFile = null;

		return jarManifest;
	}

	/**
	 * Create a default manifest.
	 * 
	 * @return default manifest.
	 */
	protected static Manifest createManifest()
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue(Attributes.Name.MANIFEST_VERSION.toString(), manifestVersion);
		return manifest;
	}

	/**
	 * Create a bare necessity main manifest attribute.
	 * 
	 * @return bare necessity attribute.
	 */
	protected static Attributes createMainAttributes()
	{
		Attributes attributes = new Attributes();
		attributes.putValue(Attributes.Name.MANIFEST_VERSION.toString(), manifestVersion);
		return attributes;
	}

	/**
	 * Open the named jar file as a jar input stream.
	 * 
	 * @return null if filed to open file
	 */
	protected static JarInputStream openJarInput(String jarFileName)
	{
		FileInputStream   fileInput;
		JarInputStream    jarInput;

		try
		{
			fileInput = new FileInputStream(jarFileName);
			jarInput = new JarInputStream(fileInput,false);
		}
		catch (IOException ioe)
		{
			logError( 82,"IOException opening jar file: "+jarFileName,ioe);
			jarInput = null;
		}

		return jarInput;
	}

	/**
	 * Close the jar input stream.
	 * 
	 * @return success
	 */
	protected static boolean closeJarStream(JarInputStream jarInput, String jarFileName)
	{
		boolean fSuccess;

		try
		{
			jarInput.close();
			fSuccess = true;
		}
		catch (IOException ioe)
		{
			logError( 86,"IOException closing jar input stream: "+jarFileName,ioe);
			fSuccess = false;
		}
		jarInput = null;

		return fSuccess;
	}

	/**
	 * Open the jar output stream using the specified file name and jar manifest.
	 * @assume jarManifest is not null.
	 * 
	 * @return jar output stream is open. Returns null on error.
	 */
	protected static JarOutputStream openJarOutput(String jarPathFileName, Manifest jarManifest)
	{
		JarOutputStream   jarOutput;
		FileOutputStream  jarFileOutput;
		
		try
		{
			jarFileOutput  = new FileOutputStream(jarPathFileName);
			jarOutput       = new JarOutputStream(jarFileOutput,jarManifest);
			jarOutput.setLevel(po.getInt(k_Compression));
		}
		catch (IOException ioe)
		{
			logError(10,"IOException opening jar output stream: "+jarPathFileName,ioe);
			jarFileOutput = null;
			jarOutput     = null;
		}

		return jarOutput;
	}

	/**
	 * @param jarOutput stream to close
	 * @param jarFileName name used in messages
	 * @return success
	 */
	protected static boolean closeJarStream(JarOutputStream jarOutput, String jarFileName)
	{
		boolean fSuccess;

		if ( jarOutput == null )
		{
			debug("Error: jar stream is null!");
		}
		
		try
		{
			jarOutput.close();
			fSuccess = true;
		}
		catch (IOException ioe)
		{
			logError( 83,"IOException closing jar output stream: "+jarFileName,ioe);
			fSuccess = false;
		}
		jarOutput = null;

		return fSuccess;

	}

	/**
	 * Create a jar file meeting minimal requirements
	 * via instantiating the JarOutputStream.
	 * 
	 * @param jarFile to be created.
	 * 
	 * @return false on an error.
	 */
	protected static boolean createJar(File jarFile)
	{
		JarOutputStream output;
		try
		{
			output = new JarOutputStream( new FileOutputStream(jarFile) );
		}
		catch ( IOException ioe )
		{
			logError( 41,"IOException create jar: "+jarFile,ioe);
			return false;
		}
		
		try
		{
			output.close();
			output = null;
		}
		catch ( IOException ioe )
		{
			logError( 42,"IOException closing new jar: "+jarFile,ioe);
			output = null;
		}

		return true;
	}

	protected static boolean testForJar(String childPath)
	{
		File jarFileHandle = new File(childPath);
		if (!jarFileHandle.exists())
		{
			return false;
		}

		return true;
	}

	/**
	 * @param targetFile jar file whose directory is to be ensured
	 */
	protected static boolean ensureJarDirectory(String targetFile)
	{
		// Derive target file directory path:
		// <drive[:]><path>
		String elmts[] = new String[helper.k_elCount];

		if ( !helper.ParseFileSpec(targetFile,elmts,false) )
		{
			// should never see this error
			logError( 72,"Bad jar file spec: "+targetFile);
			return false;
		}

		// Create the jar directory el
		if ( !ensureDirectory(elmts[helper.k_drive] + elmts[helper.k_path]) )
		{
			logError( 40,"Unable to create directory for jar: "+targetFile);
			return false;
		}
		return true;
	}


// Interrogation routines

	protected static boolean testKeyForHelperClass(Attributes attribs)
	{
		String key = "xtr_HelperClass";
		String value = "true";

		return testKey(attribs,key,value);
	}
	
	
	protected static boolean testKeyForJar(Attributes attribs)
	{
		String key = "xtr_jar";
		String value = "true";
		
		return testKey(attribs,key,value);
	}
	
	protected static boolean testKeyForNoRestore(Attributes attribs)
	{
		String key = "xtr_noRestore";
		String value = "true";
		
		return testKey(attribs,key,value);
	}

	protected static boolean testKeyForDeleteBeforeWrite(Attributes attribs)
	{
		// delete target file before writing from
		// the parent/child specified jar entry.
		
		String key = "xtr_deleteBeforeWrite";
		String value= "true";

		return testKey(attribs,key,value);
	}

	protected static boolean testKeyForDelete(Attributes attribs)
	{
		// Delete the file as specified by the 
		// parent/child jar entries.

		String key = "xtr_delete";
		String value= "true";

		return testKey(attribs,key,value);
	}

	protected static boolean testKeyForNoDelete(Attributes attribs)
	{
		String key = "xtr_noDelete";
		String value = "true";
		
		return testKey(attribs,key,value);
	}

	protected static boolean testKeyForAbsolutePath(Attributes attribs)
	{
		String key = "xtr_absolutePath";		//	This is the full path name of the file update.
		String value = "true";

		return testKey(attribs,key,value);
	}
	
	/**
	 * Test passed attributes for the given key containing the 
	 * given value. Test is case sensitive for the value test.  
	 * 
	 * @param attribs
	 * @param key
	 * @param value
	 * @return true when the named key contains the given attrib.
	 * Otherwise false.
	 */
	 
	protected static boolean testKey(
		Attributes attribs,
		String key,
		String value)
	{
		// Return false if not set or attributes are null.
		if ( attribs == null )
		{
			debug("Attributes are null for "+key);
			return false;
		}
		String haystack = attribs.getValue(key);
		if ( haystack == null )
			debug("Key not found: "+ key);
		else
			debug("Retrieved "+key+" value: "+haystack);

		return ( haystack != null ) && haystack.equals(value);
	}

	/**
	 * 
	 * @param mainAttributes
	 * @param entryAttributes
	 */
	protected static Manifest buildManifest(Attributes mainAttributes, Hashtable entryAttributes)
	{
		Manifest newManifest = new Manifest();
		newManifest.getMainAttributes().putAll(mainAttributes);
		Map manifestMap = newManifest.getEntries();

		for (Enumeration entryNames = entryAttributes.keys(); entryNames.hasMoreElements(); )
		{
			String attribName = (String) entryNames.nextElement();
			manifestMap.put(attribName,entryAttributes.get(attribName));
		}

		return newManifest;
	}

	/**
	 * Transfer the entire contents of an input stream to a specifically 
	 * named entry of the jar output stream. Once the transfer has been initiated, the entry is not
	 * closed nor is the JarOutputStream.
	 *  
	 * @param zipInput opened input stream pointing at the data to be transferred.
	 * @param jarOutput opened jarOutPutStream.
	 * @param entryNameString name of the output entry
	 *  
	 * @return number of bytes transferred. Retruns -1 for an error.
	 */
	protected static long transferAcross( InputStream zipInput, JarOutputStream jarOutput, String entryNameString )
	{
		// Create the temporary jar stream entry.
		JarEntry tmpEntry = new JarEntry(entryNameString);

		try
		{
			jarOutput.putNextEntry(tmpEntry);
		}
		catch (IOException ioe)
		{
			logError( 43,"IOException setting new jar entry: "+entryNameString,ioe);
			return -1;
		}

		// Transfer information
		long lineCount = 0;
		int nBytesRead = jarBufferSize;

		try
		{
			while (nBytesRead > 0)
			{
				nBytesRead=zipInput.read(IOBuf,0,jarBufferSize);
				if (nBytesRead > 0)
				{
					lineCount += nBytesRead;
					jarOutput.write(IOBuf, 0, nBytesRead);
				}
			}
		}
		catch(IOException ioe)
		{
			logError( 44,"IOException transferring jar entry: "+entryNameString,ioe);
			return -1;
		}
		logOnly( prolix4,"Transferred "+ helper.FmtNum(lineCount,0,7,0)+" bytes of jar entry: "+entryNameString);

		return lineCount;
	}

	protected static boolean transferDeleteByte(JarOutputStream jarOutput)
	{
		
		try  {
			jarOutput.write(IOBuf,0,1);
			return true;
		}
		catch(IOException ioe)
		{
			logError( 70,"Failed to record delete byte",ioe );
			return false;
		}
	
	}
	
	/**
	 * Transfer the named source file to the opened jar output stream. The record 
	 * name used along side the data is not touched.
	 *  
	 * @param jarOutput jar stream positioned at the start of the record to be transferred.
	 * @param fileName name of the input file.
	 *  
	 * @return number of bytes transferred. Returns -1 when the file cannot be opened or closed.
	 */
	protected static long transferIn( JarOutputStream jarOutput, String fileName )
	{
		BufferedInputStream fileInput;
		
		long lineCount = 0;
		long result;
		
		try
		{
			fileInput = new BufferedInputStream(new FileInputStream(fileName),backupBufferSize);
		}
		catch (IOException ioe)
		{
			logError( 45,"Unable to open source file: "+fileName,ioe);
			return -1;
		}

		try
		{
			int nBytesRead;
			nBytesRead = backupBufferSize;

			while ( nBytesRead > 0 )
			{
				nBytesRead=fileInput.read(IOBuf,0,backupBufferSize);
				if (nBytesRead > 0)
				{
					lineCount += nBytesRead;
					jarOutput.write(IOBuf, 0, nBytesRead);
				}
			}
		}
		catch ( IOException ioe )
		{
			logError( 46,"IOException jarring into: "+fileName);
		}
		finally
		{
			try
			{
				fileInput.close();
				result = lineCount;
			}
			catch ( IOException ioe )
			{
				logError( 47,"IOException closing source: "+fileName);
				result = -1;
			}
			fileInput = null;
		}
		
		return result;
	}

	/**
	 * Transfer the current jar record to the named file. The transfer continues 
	 * until the expansion fails or the current record is exhausted.
	 * 
	 * @param jarInput jar input stream at the start of the stream to be unjarred.
	 * @param fileName target file name.
	 * 
	 * @return number of bytes transferred. -1 when the file cannot be opened or closed.
	 */
	protected static long transferOut( JarInputStream jarInput, String fileName )
	{
		BufferedOutputStream fileOutput;
		long lineCount = 0;
		long result;
		try
		{
			fileOutput = new BufferedOutputStream(new FileOutputStream(fileName),transferBufferSize);
		}
		catch ( IOException ioe )
		{
			logError( 79,"Unable to open destination file: "+fileName,ioe);
			return -1;
		}

		try
		{
			int nBytesRead;
			nBytesRead = transferBufferSize;

			while ( nBytesRead > 0 )
			{
				nBytesRead=jarInput.read(IOBuf,0,transferBufferSize);
				if (nBytesRead > 0)
				{
					lineCount += nBytesRead;
					fileOutput.write(IOBuf, 0, nBytesRead);
				}
			}
		}
		catch ( IOException ioe )
		{
			logError( 80,"IOException unjarring onto: "+fileName);
		}
		finally
		{
			try
			{
				fileOutput.close();
				result = lineCount;
			}
			catch ( IOException ioe )
			{
				logError( 81,"IOException closing destination: "+fileName);
				result = -1;
			}
			fileOutput = null;
		}
		logOnly( prolix3,"Unjarred "+ helper.FmtNum(lineCount,0,7,0) +" bytes onto: "+fileName);		
		return result;
	}

	/**
	 * @param thisFileName file to delete
	 * @return true when the file is absent afterwards
	 */
	protected static boolean enforceFileAbsence(String thisFileName)
	{
		logOnly( prolix4,"Deleting file: "+thisFileName);
		
		File deleteFile = new File(thisFileName);
		if (!deleteFile.exists())
		{
			logOnly( prolix3,"File already does not exist: "+thisFileName);
			return true;
		} 

		if (deleteFile.isDirectory())
		{
			logError( 15,"File is a directory; skipping: "+thisFileName);
			return false;
		}

		if (deleteFile.delete())
		{
			logOnly( prolix3,"Deleted file: "+thisFileName);
			return true;
		}
		else
		{
			logError( 16,"File could not be deleted: "+thisFileName); 
			return false;
		}
	}


	/**
	 * Direct transfer of data from the source file to the destination file.
	 * 
	 * @param sourceName full path and file name of source.
	 * @param destinationName full path and file name of destination.
	 * @param append when true, data is appended to an existing file
	 * 
	 * @return number of bytes transferred
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected static long binaryTransfer(String sourceName, String destinationName, boolean append) throws FileNotFoundException, IOException
	{
		long transferCount = 0L;
		
		BufferedInputStream  inputStream = null;
		BufferedOutputStream outputStream = null;

		try
		{
			inputStream  = new BufferedInputStream(new FileInputStream(sourceName),transferBufferSize);
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationName,append),transferBufferSize);

			int nTransferSize;
			while ( (nTransferSize=inputStream.read(transferBuf)) != -1 )
			{
				transferCount += nTransferSize;
				outputStream.write(transferBuf,0,nTransferSize);  
			}
		}
		finally
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch ( IOException ioe )
				{
					logError( 49,"Error closing input transfer file: "+sourceName,ioe);
				}
				inputStream=null;
			}	
			
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch ( IOException ioe )
				{
					logError( 92,"Error closing output transfer file: "+destinationName,ioe);
				}
				outputStream = null;
			} 
		}
		return transferCount;
	}

	
	
	
	
	protected static void findReplace()
	{
		boolean modified 	= false;
		
		for ( int i=0; i<ufFileVector.size(); i++ )
		{
			FUEntry entry =  (FUEntry)ufFileVector.elementAt(i);
			modified = false;
			
				logOnly(prolix3,"SR-Updating "+entry.fileName);
				Vector msgVec = new Vector();
				Vector lines = helper.file2Vector(msgVec,targetDirFullName+entry.fileName);
					
				if ( lines == null )
				{
					for ( int j=0; j<msgVec.size(); j++ )
					{
						logError(99,(String)msgVec.elementAt(j));
					}
				}
				else
				{
					for ( int j=0; j<lines.size(); j++ )
					{
						String thisLine = (String)lines.elementAt(j);
						for ( int k=0; k<entry.frList.size(); k++ )
						{
							FRList listing = (FRList)entry.frList.elementAt(k);

							listing.find = ResolveMacro(listing.find);
							
							int findIndex = thisLine.indexOf(listing.find);
							if ( findIndex > -1 )
							{
								String leftPart;
								String rightPart;

								modified = true;

								// perform specialzed insert for java and operations
								if ( !specialReplaceProcessing(lines,listing,j) )
								{
									logOnly(prolix3,"  updating line "+j+" in Position "+findIndex+", search string = ("+listing.find+")");
									logOnly(prolix4," orig ("+thisLine+")");
									
									// execute normal find replace
									leftPart  = ( findIndex == 0 ) ? "" : thisLine.substring(0,findIndex);
									rightPart = thisLine.substring(findIndex+listing.find.length());

									logOnly(prolix4," part1 ("+leftPart+")");
									logOnly(prolix4," part2 ("+rightPart+")");
																			
									// process variables or macros in the replacement parameter
									listing.replace = ResolveMacro(listing.replace);
								
									thisLine = leftPart+listing.replace+rightPart;
									logOnly(prolix4,"  new ("+thisLine+")");
									lines.setElementAt(thisLine,j);									
								}
								listing.count++;
							}
						}
					}
				}
				
				if ( !modified )
				{
					logOnly(prolix3,"   File was not modified.");
				}
				else
				{
					boolean ok;
					
					if ( ( ok=helper.vector2File(msgVec,lines,targetDirFullName+entry.fileName,false)) == false )
					{
						logError(89," writing "+targetDirFullName+entry.fileName);
						for ( int j=0; j<msgVec.size(); j++ )
						{
							String entryStr = (String)msgVec.elementAt(j);
							logError(105,entryStr);
						}
					}
					else
					{
						logOnly(prolix3,"   File was modified and is being rewritten.");
					}
				}
		}
	
		int successfulUpdates = 0;
		
		
		for ( int i=0; i<ufFileVector.size(); i++ )
		{
			FUEntry entry = (FUEntry)ufFileVector.elementAt(i);
			
			for ( int j=0; j<entry.frList.size(); j++ )
			{
				FRList listing = (FRList)entry.frList.elementAt(j);
				
				if ( listing.count == 1 )
				{
					successfulUpdates++;
				}
				else if ( listing.count > 1 )
				{
					logOnly(prolix3,"Processing "+entry.fileName+", string ("+listing.find+") was found "+listing.count+" times.");
				}
				else
				{
					logOnly(prolix3,"Note: processing "+entry.fileName+", string ("+listing.find+") was not found.");
				}
			}
		}

		if( ufFileVector.size() > 0  )
			logOnly(prolix3,successfulUpdates+" successful string/replace updates.");
		else
			logOnly(prolix3,"No string/replace updates were scheduled.");
	}
	
	static boolean specialReplaceProcessing(Vector lines, FRList listing, int index)
	{
		if ( !listing.replace.startsWith("*") )
		{
			return false;
		}
		else if ( listing.replace.startsWith(k_InsertPostJava) )
		{
			insertPostJava(lines,listing,index);
		}
		else if ( listing.replace.startsWith(k_ReOrderClassPath) )
		{
			reorderClassPath(lines,listing,index);
		}
		else
		{
			return false;	
		}
		return true;
	}

	static void insertPostJava(Vector lines, FRList listing, int index)
	{
		// the insertion goes right after the found jvm name
		int    insertionSize = k_InsertPostJava.length();
		String oldLine = (String)lines.elementAt(index);
		String insert = listing.replace.substring(insertionSize);
		int detectIndex = oldLine.indexOf(insert);

		logOnly( prolix3,"   InsertPostJava processing");

		if ( detectIndex > -1 )
		{
			logOnly( prolix3,"   Value "+insert+" is already present, update ignored.");
			return;
		}
		
		if ( insert.startsWith("-Xms") && oldLine.indexOf("-Xms") != -1 )
		{
			logOnly( prolix3,"   A confilcting -Xms specification is present, update ignored.");
			return;
		}
		
		// for all other insertions
		String oldLineLowerCase = oldLine.toLowerCase();

		int jvmIndex=-1;	
		if ( (detectIndex=oldLineLowerCase.indexOf("java ")) > -1 )
		{
			// is java available
			jvmIndex = detectIndex + 4;
		}
		else if ( (detectIndex=oldLineLowerCase.indexOf("javaw ")) > -1 )
		{
			// is java available
			jvmIndex = detectIndex + 5;
		}
	           
		if ( jvmIndex == -1 )
		{
			logOnly( prolix3,"   Did not find \"java \" or \"javaw \", update ignored.");
		}
		else
		{
			String leftPart  = (jvmIndex == 0) ? "" : oldLine.substring(0,jvmIndex);
 			String rightPart = oldLine.substring(jvmIndex+1);
			Object oldLineObj  = lines.set(index,leftPart+" "+insert+" "+rightPart);
			logOnly( prolix3,"   line "+index+" updated with "+insert);
		}
	}

	protected static final String k_InsertPostJava = "*<InsertPostJava>"; 
	protected static final String k_ReOrderClassPath = "*<reorderClassPath>"; 

	static void reorderClassPath(Vector lines, FRList listing, int index)
	{
		logError( 1," The Reorder_Class_Path function is still under construction.");
	}
	
	
	
		
		
	
	// *******************************************************************************	
	// Property file routines.
	// *******************************************************************************
	static void processPropertyFiles()
	{
		
		for ( int i=0; i<pfFileUpdate.size(); i++ )
		{
			PFUpdates pfUpdate = (PFUpdates)pfFileUpdate.elementAt(i);
			
			logOnly(prolix3,"Processing property file "+targetDirFullName+pfUpdate.propertyFileName);

			if ( UpdatePropertyFile( targetDirFullName+pfUpdate.propertyFileName,pfUpdate.puList ) )
			{
				logOnly(prolix3,"  update successful");
			}
			else
			{
				logOnly(prolix3,"  update failed");
			}
		}
	}
	
	static boolean UpdatePropertyFile( String fileName, Vector puList)
	{		

		// Establish the file input stream
		File propertyFile = new File(ResolveMacro(fileName));
		
		if ( !propertyFile.canWrite() )
		{
			logError(94,"Unable to write to "+fileName);
			return false;
		}

		InputStream is;
		try
		{
			is = new FileInputStream( propertyFile );
		}
		catch ( FileNotFoundException fe )
		{
			is = null;
		}

		Properties properties = new Properties();
		
		if ( is != null )
		{
			// Load the file into the properties object
			try
			{
				properties.load(is);
			}
			catch ( IOException ioz )
			{
				logError(95,"failure to load properties from "+fileName);
				return false;
			}
			finally
			{
				try
				{
					is.close();
		    		is = null;
				}
				catch ( IOException ioz )
				{
					logError(96,"Failure to close "+fileName);
					return false;
				}
			}
		}

		// Apply any changes to the property object
		
		for ( int i=0; i<puList.size(); i++ )
		{
			PUEvent puEvent = (PUEvent)puList.elementAt(i);
			String oldValue = (String)properties.get(puEvent.key);
			
			if ( puEvent.value != null )
			{
				puEvent.value = ResolveMacro(puEvent.value);
			}

			
			switch ( puEvent.function )
			{
			case puInError : 
				// The function was invalid, puEvent.key == diagnostic
				logError(97,"Invalid function in property update request");
				logError(98,puEvent.key);
				return false;
			case puAdd :
			case puSoftAdd :	
				// Overwrite any old value, by adding anew
				if ( oldValue != null )
				{
					String msg = "in file "+fileName+",  adding "+
								  puEvent.key+": "+" key already existed; treating as an update.";
						
					if ( puEvent.function == puSoftAdd )
						logOnly(prolix3,"Note: "+msg);
					else
						logError(100,msg);
				}	// if key existed
				properties.put(puEvent.key,puEvent.value);
				logOnly(prolix3,"    Adding key("+puEvent.key+") value=("+puEvent.value+")");
				break;

			case puDelete :
			case puSoftDelete:
				// Delete the specified line
				if ( oldValue == null )
				{
					String msg = "in file "+fileName+",  deleting "+
								  puEvent.key+": "+" key not found.";
					if ( puEvent.function == puSoftDelete )
						logOnly(prolix3,"Note: "+msg);
					else	// puDelete
						logError(102,msg);
				}
				else
				{
					properties.remove(puEvent.key);
					logOnly(prolix3,"    Key "+puEvent.key+" deleted");
				}
				break;
				
			case puUpdate : 
			case puSoftUpdate :	
				// Overwrite and add any required entry
				if ( oldValue == null )
				{
					String msg = "In file "+fileName+",  updating "+puEvent.key+
					":  key not found; treating as an add.";
					if ( puEvent.function == puSoftUpdate )
						logOnly(prolix3,"Note: "+msg);
					else
						logError(90,msg);
				}	// if key did not exist
				
				properties.put(puEvent.key,puEvent.value);
				logOnly(prolix3,"    Key "+puEvent.key+" updated");
				logOnly(prolix3,"      oldValue = "+oldValue );
				logOnly(prolix3,"      newValue = "+puEvent.value );
				break;
				
			default :
				logError(101," Invalid property function: "+puEvent.function);
				return false;
			}
		}

		
		// Properties object should be ready to store in the property file.
		// At this point, the output file must be established.

		FileOutputStream propertyOutputFile;

		try
		{
			propertyOutputFile = new FileOutputStream(propertyFile);
		}
		catch  (IOException e )
		{
			logError(103,"unable to open for output "+fileName);
			return false;
		}

		try
		{
			properties.store(propertyOutputFile,"PTF Installer");
		}
		catch ( IOException io )
		{
			logError(104,"unable to write to "+fileName);
			return false;
		}
		finally
		{
			try
			{	
				propertyOutputFile.close();
				propertyOutputFile = null;
			}
			catch ( IOException io )
			{
				logError(111,"unable to close "+fileName);
				return false;
			}		
		}
		return true;
	}

	/**
	 * Cause any defined jar files to be re-sequenced in the 
	 * output file.
	 * 
	 */
	static void processReSequenceJars()
	{
		if ( reSequenceJar.size() == 0 )
		{
			log("No Re-Sequencing of jar files was noted.");
			return;
		}
		else
		{
			log("Re-Sequencing of jar files was noted.");
			
		}

		// Open the input jar file
		
		JarFile inputJarFile;
		
		try
		{
			inputJarFile = new JarFile(deltaJarName);
		}
		catch (IOException ioe )
		{
			logError(107,"Unable to open input jarFile "+deltaJarName,ioe);
			return;
		}
		
		Vector  rsjErrMsg = new Vector();
		ReSequenceJar rsj = new ReSequenceJar(rsjErrMsg);		

		for ( Enumeration enumKeys = reSequenceJar.keys(); enumKeys.hasMoreElements(); )
		{
			String fullTargetFileSpec = (String)enumKeys.nextElement(); 
			String reSeqFullPath = targetDirFullName + fullTargetFileSpec;

			log("Re-sequencing entries in "+reSeqFullPath);
			
			// Obtain the correct jar entry.
			String entryName = (String)reSequenceJar.get(fullTargetFileSpec);
			
			ZipEntry zipEntry = inputJarFile.getEntry( entryName );
			if ( zipEntry == null )
			{
				logError(109,"Invalid jar entry for "+entryName);
				continue;
			}
			
			try 
			{
				if ( !rsj.reSequence(reSeqFullPath,inputJarFile.getInputStream(zipEntry),po.getInt(k_Compression)) )
				{
					logError(108,"Re-sequencing failed.");
					for ( int i = 0; i < rsjErrMsg.size(); i++ )
					{
						log((String)rsjErrMsg.elementAt(i));
					}
					
				}
				else
				{
					log("   re-sequencing successful. "  );
				}

				// clear errMsg for next pass.
				rsjErrMsg.clear();
			}
			catch (IOException ioe)
			{
				logError(110,"Unable to obtain inputStream jar entry "+zipEntry.toString(),ioe);
			}
		} // for	( Enumeration enumKeys = reSequenceJar.keys(); enumKeys.hasMoreElements(); )			

		try
		{
			inputJarFile.close();
		}
		catch (IOException ioe)
		{
			logError(125,"Unable to close input jarFile "+deltaJarName,ioe);
		}
	} // static void processReSequenceJars()
	

	static String ResolveMacro(String instance) 
	{
		String			masks[] = {"unused","target_fs","target"};
		
		String 			macro;
		String          haystack,needle;	// the value to be inserted into the path
		int				startIndex, endIndex;
		haystack		= instance;		// keep the original value
		needle			= null;
		startIndex 		= 0;
		
		// Have at it
		startIndex = haystack.indexOf("$<");

		while ( startIndex > -1	)
		{
			// ensure we are not going out of bounds
			endIndex = haystack.indexOf(">",startIndex);

			if ( endIndex > -1 )
			{
				macro = haystack.substring(startIndex+2,endIndex);
				for ( int j=0; j< masks.length; j++ )
				{
					if ( macro.equals(masks[j]) )
					{
						switch(j)
						{
							case 0: break;
							case 1:	needle = targetDirFullName.replace('\\','/');
									break;
							case 2:	needle = targetDirFullName;
									break;
						}
					}
				
				}
				
				
				if ( needle == null )
				{
					needle	= System.getProperties().getProperty(macro);
				}
				
				if ( needle != null )
				{
					// find the macro and replace it
					haystack = haystack.substring(0,startIndex)+needle + haystack.substring(endIndex+1);
					needle = null;
				}
			}
	
			// Find the next macro if it exists
			if ( endIndex > 0 )
				startIndex = haystack.indexOf("$<",startIndex+1);
			else
				startIndex = -2;	// broken macro - force exit of the while statement
		}

		return haystack;
	}
	// *******************************************************************************	
	// Common routines
	// *******************************************************************************

	protected static String getKeyBoard(String [] message)
	{
		if ( message == null )
			return null;
		
		int lines = message.length;
		
		   // Get a reference to System.in
		InputStream    ourInput = System.in;
		// Make an InputStreamReader that will translate bytes to chars
		// using the default character encoding
		InputStreamReader ourInputStream = new InputStreamReader(ourInput);
		// Buffer the input so that we can get text one line at a time
		BufferedReader  ourReader = new BufferedReader(ourInputStream);
		String         inputLine;
		
		// Delineate input area
		System.out.println("");
		
		for ( int i=0; i<lines; i++ )
		{
			System.out.println(message[i]);
		}

		try
		{
			inputLine = ourReader.readLine();
		}
		catch ( IOException io )
		{
			logError( 48,"Keyboard IOException",io);
			inputLine=null;
		}
		
		return inputLine;
	}
	
	/**
	 * Runs the commands of each virtual script named in the main manifest
	 * attributes under the given section, checking their return codes.
	 * 
	 * @return false when no main attributes are available.
	 */
	static boolean processVirtualScripts( String section )
	{
		
		int		lastIndex = 0;

		if ( mainAttribs == null )
			return false;

		String attribKey;
		String commandTag;
		String cmdLine;
		String keyText;
		
		String scriptName = null;
		
		attribKey		= section+lastIndex;

		scriptName = mainAttribs.getValue(attribKey);

		while( scriptName != null ) 
		{
			log("Processing virtual script "+scriptName);
				
			int		index	= 0;

			commandTag = attribKey+"Cmd"+index;
			cmdLine = mainAttribs.getValue(commandTag);

			while (cmdLine != null )
			{
				boolean checkReturnCode = true;
				int     expectedRC = 0;
				
				// the expected return code follows the last "="
				int eqIndex = cmdLine.lastIndexOf("=");
				if ( eqIndex != -1 )
				{
					keyText = cmdLine.substring(eqIndex+1).trim();
					if (keyText.equals("?"))
					{
						checkReturnCode = false;
					}
				       
					else
					{
						try
						{
							expectedRC   	= Integer.parseInt(keyText);
						}
						catch ( NumberFormatException nfe )
						{
							logError(54,"RC for "+cmdLine+" is not numeric, command ignored.");
							if ( ++index < 0 )
								break;			// maximum count reached
							commandTag = attribKey+"Cmd"+index;
							cmdLine = mainAttribs.getValue(commandTag);
							continue;
						}
					}

					cmdLine  = cmdLine.substring(0,eqIndex);
					
					// Process the command
					
					cmdLine = ResolveMacro(cmdLine);
					
					logOnly(prolix3," Command="+cmdLine);
					
					ExecCmd execCmd = new ExecCmd(adjust4Platform);
					Vector  userResult = new Vector();
					
					int exeCmdRC = execCmd.Execute(cmdLine, false, false, userResult); 
					
					logOnly(prolix3,""+exeCmdRC);

					for ( int j=0; j<userResult.size(); j++)
					{
						logOnly(prolix3,"  Line #"+j+" "+userResult.elementAt(j));
					}
					
					if ( checkReturnCode ) 
					{
						if ( exeCmdRC != expectedRC )
						{
							logError(112,"The return code of "+exeCmdRC+" is not equal to the expected return code of "+expectedRC+"." );
						}
					}
					else
					{
						logOnly(prolix2," Value of return code is ignored by request." );
					}
				}
				else	// if ( eqIndex != -1 )
				{
					logError(53,"Missing RC from "+cmdLine+", command ignored.");
				}

				if ( ++index < 0 )
					break;			// maximum count reached
				commandTag = attribKey+"Cmd"+index;
				cmdLine = mainAttribs.getValue(commandTag);
			}

			// detect the next virtual script and loop assuming one has been detected
			if ( ++lastIndex < 0 )
				break;				// maximum script name reached
			
			attribKey = section+lastIndex;

			scriptName = mainAttribs.getValue(attribKey);
		}
		
		return true;
	}
	
	static boolean loadXMLHandler()
	{
		if ( xmlh == null )
		{
			if ( mainAttribs == null )
				return false;
			
			String s;
			
			if ( po.keywordUsed( k_XMLFileName ) )
			{
				s = po.getString( k_XMLFileName );
			}
			else
			{
				s = mainAttribs.getValue( "xtr_XMLFileName" );
				if ( s == null )
					return false;
			}
					
			xmlFileName = ResolveMacro(s);
			
			if( po.keywordUsed( k_Validating ) )
				validating = po.getBool( k_Validating );
			else
				validating = "true".equals(mainAttribs.getValue( "xtr_Validating" ));

			if( po.keywordUsed( k_NameSpaceAware ) )
				nameSpaceAware = po.getBool( k_NameSpaceAware );
			else
				nameSpaceAware = "true".equals(mainAttribs.getValue( "xtr_NameSpaceAware" ));

			logOnly(prolix3,"Parser instantiated with Validating="+validating+",   NamespaceAware="+nameSpaceAware);
			
			xmlh = new XML_Handler(logStream,validating,nameSpaceAware);
			if (xmlh == null )
				return false;
		}
		return true;
	}
	
	static void createXMLEvent()
	{
		
		if ( po.keywordUsed(k_UpdateXML) )
		{
			if ( ! po.getBool(k_UpdateXML) )
				return;
		}
		
		if ( !loadXMLHandler() )
			return;
		
		String newVersion = po.getString(k_NewVersion);  // cmd Line?
		
		if ( newVersion == null )
			newVersion = mainAttribs.getValue("xtr_NewVersion");
		
		if( newVersion == null )
		{
			// don't update the version
			// query what the version is
			//
			String[] search = {"#document","websphere","appserver","version"};
			startingVersion = xmlh.query(fDebug,xmlFileName,search);
			endingVersion = startingVersion;
		}
		else		// definately an update request
		{
			String[] search = {"#document","websphere","appserver","version"};
			startingVersion = xmlh.update(fDebug,xmlFileName,search,newVersion);
			endingVersion = xmlh.query(fDebug,xmlFileName,search);
		}

		// add a new event always
		
		HelperList.HistoryEventInfo subArgs = new HelperList.HistoryEventInfo();

		subArgs.validating = validating;
		subArgs.nameSpaceAware = nameSpaceAware;
		subArgs.xmlFileName = xmlFileName;
		subArgs.addHistory = "true".equalsIgnoreCase(String.valueOf(mainAttribs.getValue("xtr_AddHistory")).trim());
		subArgs.description = mainAttribs.getValue("xtr_Description");
		subArgs.type = mainAttribs.getValue("xtr_EventType");
		subArgs.targetDirName = targetDirName;
		subArgs.backupJarName = backupJarName;
		subArgs.logFileName = logFileName;
		subArgs.startingVersion = startingVersion;
		subArgs.endingVersion = endingVersion;
		subArgs.deltaJarName = deltaJarName;
		subArgs.status = (errorCount>0) ? "Failed" : "Successful";
		subArgs.message = Long.toString(errorCount)+" errors were noted";
		subArgs.APAR = mainAttribs.getValue("xtr_APAR");
		subArgs.PMR = mainAttribs.getValue("xtr_PMR");
		subArgs.developer = mainAttribs.getValue("xtr_Developer");
		
		
		xmlh.addXMLEvent(fDebug,subArgs);
		
		// write the actual file, if errors occurred while writting
		// increment the error count
		
		if ( ! xmlh.writeFile(fDebug,xmlFileName) )
			errorCount += 1;
		
	}


	/**
	 * @param filePath directory to ensure
	 * @return false when the directory could not be created
	 */
	protected static boolean ensureDirectory(String filePath)
	{
		File directoryHandle = new File(filePath);
		if ( !directoryHandle.exists() )
		{
			if (directoryHandle.mkdirs())	// could return false because of existing directory, but that was cheecked above.
			{
				logOnly( prolix4,"Created directory: "+filePath);
				return true;	// for understandability
			}
			else
			{
				logError( 55,"Unable to create target directory: "+filePath);
				// something happened, or one of the direcories in the tree is a file
				return false;
			}
		}
		
		logOnly( prolix4,"Directory already exists: "+filePath);
		
		return true;
	}
	
	/**
	 * Pad the given string with spaces.
	 * 
	 * @param given string to be padded.
	 * @param desiredSize resulting size of the padded string.
	 * 
	 * @return padded String.
	 */
	protected static String pad(String given, int desiredSize)
	{
		return helper.Padit(given,desiredSize,false,' ');
	}
	
	protected static String pad(int integer, int desiredSize)
	{
		return pad(Integer.toString(integer),desiredSize);
	}

	protected static String pad(long longValue, int desiredSize)
	{
		return pad(Long.toString(longValue),desiredSize);
	}

	
	
	// Manifest display routine
	protected static void displayJarManifest(JarFile jarFile)
	{
		Manifest thisManifest;
		
		try
		{
			thisManifest = jarFile.getManifest();
		}
		catch (IOException ioe)
		{
			logError( 56,"IOException retrieving jar manifest", ioe);
			return;
		}

		Map manifestMap = thisManifest.getEntries();
		displayAttributes(thisManifest.getMainAttributes(),"Main Attributes");

		// only dump the entries if debug requested
		if ( fDebug )
		{
			Set theSet = manifestMap.keySet();
	        for ( Iterator iterator = theSet.iterator(); iterator.hasNext(); )
	        {
				String tmpName = (String)iterator.next();
				displayAttributes(thisManifest.getAttributes(tmpName),tmpName);
			}
		}
		return;
	}

	protected static void displayAttributes( Attributes attribs, String entryName )
	{
		int count = 0;
        for ( Iterator iterator = attribs.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
			count++;
        }
	}

	// *****************************************************************************
	// Log Management
	// *****************************************************************************
	protected static void	initializeLogging( String logFullName, int verbosity)
	{
		logStream = new Logger(logFullName,true);
		
		openLogStream();
		
		helper = new Helper1(logStream, verbosity);
	}
	// *****************************************************************************
	protected static void	openLogStream()
	{
		if ( !logStream.Open() ) 
			System.exit(extractionFailure);
	}
	// *****************************************************************************
	protected static void	closeLogStream()
	{
		logStream.Close();
	}

	static void recycleLogStream( String fullName )
	{
		String[] elmts = new String[helper.k_elCount];
		helper.ParseFileSpec(fullName,elmts,fDebug);
		new File(elmts[helper.k_drive]+elmts[helper.k_path]).mkdirs();

		closeLogStream();
		initializeLogging(fullName,logVerbosity);
	}
	
	
	// *****************************************************************************
	// *****************************************************************************
	// Logging routines
	// *****************************************************************************
	protected static void debug( String msg )
	{
		if ( logStream == null )
		{
			initializeLogging( logFileName,logVerbosity);
		}
		
		if ( fDebug ) 
		{
			logStream.Both("Debug: "+msg);
		}
		
		return;
	}
	
	protected static void	log( String msg )
	{
		if ( logStream == null )
		{
			initializeLogging( logFileName,logVerbosity);
		}

		logStream.Both(msg);
		
		return;
	}
	
	protected static void logOnly( int verbosity, String msg )	
	{
		if ( logStream == null )
		{
			initializeLogging( logFileName,logVerbosity);
		}
		
		if ( fDebug )
		{
			logStream.Both(msg);
		}
		else
		{
			if ( verbosity <= logVerbosity )
			{
				logStream.Log(msg);
			}
		}
		
		return;
	}
	
	
	protected static void logError( int err, String msg )
	{
		errorCount++;
		
		if ( logStream == null )
		{
			initializeLogging( logFileName,logVerbosity);
		}
		
		logStream.Err(err,msg);
		
		return;
	}
	
	protected static void logError( int err, String msg, Throwable thr )
	{
		errorCount++;
		
		if ( logStream == null )
		{
			initializeLogging( logFileName,logVerbosity);
		}
		
		logStream.Err(err,msg,thr);
		
		return;	
	}
	// *****************************************************************************
	
}
