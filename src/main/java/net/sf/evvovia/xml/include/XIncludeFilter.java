package net.sf.evvovia.xml.include;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Replaces each <code>include</code> element of the XInclude namespace by
 * the document its <code>href</code> names, resolved against the including
 * document. With <code>parse="xml"</code> (the default) the content of the
 * included document is passed on, with <code>parse="text"</code> its text.
 * The include is done at the end of the include element, whose content is
 * dropped.
 */
public class XIncludeFilter extends XTFilterImpl
{
	public static final String XINCLUDE_NAMESPACE = "http://www.w3.org/2001/XInclude";

	/**
	 * The documents being parsed in this thread, outermost first, as URLs.
	 */
	private static final ThreadLocal includeStack = new ThreadLocal() {
		protected Object initialValue() {
			return new ArrayList();
		}
	};

	/**
	 * The system id of the document parsed last.
	 */
	protected String systemId;

	/**
	 * Depth inside the current include element; 0 outside.
	 */
	protected int includeDepth;

	protected String href, parse, encoding, variant;

	public String getXIncludeNamespace() {
		return XINCLUDE_NAMESPACE;
	}

	/**
	 * The reader of an included document.
	 */
	public XMLReader getXMLReader(URL source, String variant) throws SAXException {
		return getXMLReader(variant);
	}

	/**
	 * A new namespace-aware SAX reader.
	 */
	public XMLReader getXMLReader(String variant) throws SAXException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			return spf.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException pce) {
			throw new SAXException(pce);
		}
	}

	public void parse(InputSource input) throws IOException, SAXException {
		systemId = input.getSystemId();
		List stack = (List) includeStack.get();
		stack.add(systemId == null ? null : toURL(systemId).toString());
		try {
			super.parse(input);
		} finally {
			stack.remove(stack.size() - 1);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException
	{
		if (includeDepth > 0) {
			includeDepth++;
		} else if ("include".equals(localName) && getXIncludeNamespace().equals(uri)) {
			includeDepth = 1;
			href = atts.getValue("href");
			parse = atts.getValue("parse");
			encoding = atts.getValue("encoding");
			variant = atts.getValue("variant");
		} else {
			super.startElement(uri, localName, qName, atts);
		}
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		if (includeDepth == 0) {
			super.endElement(uri, localName, qName);
		} else if (--includeDepth == 0) {
			try {
				include();
			} catch (XIncludeException xie) {
				throw new SAXException(xie);
			} catch (IOException ioe) {
				throw new SAXException(ioe);
			}
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (includeDepth == 0) {
			super.characters(ch, start, length);
		}
	}

	protected void include() throws XIncludeException, IOException, SAXException {
		String base = locator != null && locator.getSystemId() != null
			? locator.getSystemId() : systemId;
		URL url = new URL(toURL(base), href);
		if (((List) includeStack.get()).contains(url.toString())) {
			throw new CircularIncludeException("Circular include of " + url);
		}
		InputStream in;
		try {
			in = url.openStream();
		} catch (IOException ioe) {
			UnavailableResourceException ure =
				new UnavailableResourceException("Cannot include " + url + ": " + ioe);
			ure.setRootCause(ioe);
			throw ure;
		}
		if ("text".equals(parse)) {
			Reader r = new InputStreamReader(in, encoding == null ? "UTF-8" : encoding);
			try {
				char[] buf = new char[4096];
				int n;
				while ((n = r.read(buf)) > 0) {
					super.characters(buf, 0, n);
				}
			} finally {
				r.close();
			}
			return;
		}
		// The content of the included document, without its start and end.
		XTFilterImpl content = new XTFilterImpl() {
			public void setDocumentLocator(Locator l) {}
			public void startDocument() {}
			public void endDocument() {}
			public void startDTD(String name, String publicId, String systemId) {}
			public void endDTD() {}
		};
		content.setContentHandler(contentHandler);
		content.setProperty(LEXICAL_HANDLER, lexicalHandler);
		XMLReader reader = getXMLReader(url, variant);
		reader.setContentHandler(content);
		try {
			reader.setProperty(LEXICAL_HANDLER, content);
		} catch (SAXException e) {
			// the reader sends no lexical events
		}
		InputSource is = new InputSource(url.toString());
		is.setByteStream(in);
		try {
			reader.parse(is);
		} finally {
			in.close();
		}
	}

	/**
	 * A system id as URL; one that is no URL is a file name.
	 */
	protected static URL toURL(String systemId) throws MalformedURLException {
		try {
			return new URL(systemId);
		} catch (MalformedURLException e) {
			return new File(systemId).getAbsoluteFile().toURI().toURL();
		}
	}
}
