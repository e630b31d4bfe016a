/**
 * Holds the structures handed between the Extractor and its helpers.
 */
class HelperList
{
	public HelperList()
	{
	}

	/**
	 * One history event of the product XML file; each field is written
	 * as an attribute of the same name.
	 */
	public static class HistoryEventInfo
	{
		/**
		 * XML_Handler maps these public fields by reflection. Renaming a field renames its
		 * attribute, and a boolean reads true only from "true".
		 */
		public boolean validating;
		public boolean nameSpaceAware;
		public boolean addHistory;
		public String  xmlFileName;
		public String  description;
		public String  type;
		public String  targetDirName;
		public String  backupJarName;
		public String  logFileName;
		public String  startingVersion;
		public String  endingVersion;
		public String  deltaJarName;
		public String  status;
		public String  message;
		public String  APAR;
		public String  PMR;
		public String  developer;
		public String  sqlTime;
	}
}
