/*
 * Parses the product XML file into a DOM, reads or sets one value by a path of node names, and
 * reads or appends history events whose attributes map one to one onto the public fields of
 * HistoryEventInfo by reflection. update and addXMLEvent keep the changed document as pending
 * state, and load hands that same document back for the same file name. Several changes can
 * therefore be made before writeFile serialises the document and clears that state. Parse warnings
 * and errors are logged, not thrown.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads and updates the product XML file and its history events with the
 * JDK's own DOM parser. A changed document is kept in memory until writeFile.
 */
class XML_Handler implements ErrorHandler
{
	protected Logger   log;
	protected DocumentBuilderFactory factory;

	/**
	 * Only one document is held: a change to another file name replaces it, so writeFile must be
	 * called before a different file is changed.
	 */
	protected Document changedDoc = null;		// a change waiting for writeFile
	protected String   changedFileName = null;

	public XML_Handler(Logger log, boolean validating, boolean nameSpaceAware)
	{
		this.log = log;
		factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		factory.setNamespaceAware(nameSpaceAware);
	}

	public String getVersion(boolean debug)
	{
		return factory.getClass().getName()+" (Java "+System.getProperty("java.version")+")";
	}

	public String query(boolean debug, String xmlFileName, String[] path)
	{
		return value(find(load(xmlFileName),path));
	}

	public String update(boolean debug, String xmlFileName, String[] path, String newValue)
	{
		Document doc = load(xmlFileName);
		Node node = find(doc,path);
		if ( node == null )
			return null;

		String oldValue = value(node);
		// For an element, setTextContent replaces all its children with one text node.
		if ( node instanceof Attr )
			node.setNodeValue(newValue);
		else
			node.setTextContent(newValue);

		changedDoc = doc;
		changedFileName = xmlFileName;
		return oldValue;
	}

	public Vector getEvents(boolean debug, String xmlFileName)
	{
		Document doc = load(xmlFileName);
		if ( doc == null )
			return null;

		Vector events = new Vector();
		for ( Node history = doc.getDocumentElement().getFirstChild(); history != null; history = history.getNextSibling() )
		{
			if ( !history.getNodeName().equals("history") )
				continue;

			for ( Node event = history.getFirstChild(); event != null; event = event.getNextSibling() )
			{
				if ( !event.getNodeName().equals("event") )
					continue;

				HelperList.HistoryEventInfo info = new HelperList.HistoryEventInfo();
				Field[] fields = info.getClass().getFields();
				try
				{
					for ( int i = 0; i < fields.length; i++ )
					{
						// getAttribute gives an empty string for a missing attribute, so absent
						// fields read as empty strings and absent booleans as false.
						String value = ((Element)event).getAttribute(fields[i].getName());
						if ( fields[i].getType() == boolean.class )
							fields[i].setBoolean(info,value.equals("true"));
						else
							fields[i].set(info,value);
					}
				}
				catch ( IllegalAccessException iae )
				{
					note("Error",iae.toString());
				}
				events.add(info);
			}
		}
		// A file with no events gives null, not an empty vector.
		return ( events.size() == 0 ) ? null : events;
	}

	public void addXMLEvent(boolean debug, HelperList.HistoryEventInfo info)
	{
		if ( !info.addHistory )
			return;

		Document doc = load(info.xmlFileName);
		if ( doc == null )
			return;

		Element root = doc.getDocumentElement();
		Node history = childElement(root,"history");
		if ( history == null )
			history = root.appendChild(doc.createElement("history"));

		// sqlTime is overwritten with the current time before the fields are written, so the
		// caller's value is never stored.
		info.sqlTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Element event = doc.createElement("event");
		Field[] fields = info.getClass().getFields();
		try
		{
			for ( int i = 0; i < fields.length; i++ )
			{
				Object value = fields[i].get(info);
				event.setAttribute(fields[i].getName(),( value == null ) ? "" : value.toString());
			}
		}
		catch ( IllegalAccessException iae )
		{
			note("Error",iae.toString());
		}
		history.appendChild(event);

		changedDoc = doc;
		changedFileName = info.xmlFileName;
	}

	public boolean writeFile(boolean debug, String xmlFileName)
	{
		// When a change to this file name is pending, load returns that document; otherwise the
		// file is parsed from disk and written back.
		Document doc = load(xmlFileName);
		if ( doc == null )
			return false;

		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Setting the system id keeps the DOCTYPE reference, which the transformer otherwise
			// leaves out.
			if ( doc.getDoctype() != null && doc.getDoctype().getSystemId() != null )
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,doc.getDoctype().getSystemId());
			transformer.transform(new DOMSource(doc),new StreamResult(new File(xmlFileName)));
		}
		catch ( Exception exc )
		{
			note("Error","Unable to write "+xmlFileName+": "+exc);
			return false;
		}

		// The pending state is cleared only on success, so a failed write leaves the change
		// pending for another try.
		changedDoc = null;
		changedFileName = null;
		return true;
	}

	protected String value(Node node)
	{
		if ( node == null )
			return null;
		// Element text is trimmed; attribute values are not.
		return ( node instanceof Attr ) ? node.getNodeValue() : node.getTextContent().trim();
	}

	/**
	 * @return the document of the file: the changed one waiting for writeFile,
	 * else the one on disk; null when it cannot be parsed.
	 */
	protected Document load(String xmlFileName)
	{
		// Names are compared as strings, so another spelling of the same file is parsed from disk.
		if ( changedDoc != null && xmlFileName.equals(changedFileName) )
			return changedDoc;

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(this);
			return builder.parse(new File(xmlFileName));
		}
		catch ( Exception exc )
		{
			note("Error","Unable to parse "+xmlFileName+": "+exc);
			return null;
		}
	}

	/**
	 * Follows DOM node names from the document down; the last step may
	 * name an attribute of the element before it.
	 */
	protected Node find(Document doc, String[] path)
	{
		// path[0] must be the document node's own name, #document. Then #document, config, port
		// finds the first config element and, within it, a port element or, failing that, a port
		// attribute.
		if ( doc == null || !doc.getNodeName().equals(path[0]) )
			return null;

		Node node = doc;
		for ( int i = 1; node != null && i < path.length; i++ )
		{
			Node parent = node;
			node = childElement(parent,path[i]);
			// The attribute is tried only at the last step, and only when no child element has
			// that name.
			if ( node == null && i == path.length-1 && parent instanceof Element )
				node = ((Element)parent).getAttributeNode(path[i]);
		}
		if ( node == null )
			note("Warning","The path "+String.join("/",path)+" was not found.");
		return node;
	}

	/**
	 * @return the first child element of parent with that name, null when there is none
	 */
	protected Node childElement(Node parent, String name)
	{
		Node node = parent.getFirstChild();
		// Text, comment and other non-element children are skipped.
		while ( node != null && !(node instanceof Element && node.getNodeName().equals(name)) )
			node = node.getNextSibling();
		return node;
	}

	protected void note(String kind, String msg)
	{
		// Notes go only to the log file, not to the console.
		if ( log != null )
			log.Log(kind+" -- "+msg);
	}

	public void warning(SAXParseException exc)
	{
		note("Warning",exc.toString());
	}

	public void error(SAXParseException exc)
	{
		note("Warning",exc.toString());
	}

	public void fatalError(SAXParseException exc) throws SAXException
	{
		// Rethrowing ends the parse; load catches it and returns null.
		throw exc;
	}
}
