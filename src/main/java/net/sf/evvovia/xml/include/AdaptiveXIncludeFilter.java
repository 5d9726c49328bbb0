package net.sf.evvovia.xml.include;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.XMLReader;

/**
 * Chain order is this filter, then the XIncludeFilter, then the TypeDetectorFilter, then the
 * reader.
 */
public class AdaptiveXIncludeFilter extends AdaptiveFilterImpl {
	Log log = LogFactory.getLog(AdaptiveXIncludeFilter.class);
	protected XIncludeFilter xif;
	private final String XINCLUDE_NAMESPACE = "http://evvovia.sf.net/ns/axi/1.0";
	protected String xIncludeNamespace = XINCLUDE_NAMESPACE;

	public AdaptiveXIncludeFilter() {
		super();
		xif = getXIncludeFilter();
		// The include filter is inserted between this filter and the detector set up by the
		// superclass.
		xif.setParent(parent);
		parent = xif;
		log.debug("\n&&&& " + this + "<init>: xif=" + xif);
	}

	public AdaptiveXIncludeFilter(XMLReader p) {
		super(p);
		xif = getXIncludeFilter();
		xif.setParent(parent);
		parent = xif;
		log.debug("\n&&&& " + this + "<init>: xif=" + xif);
	}

	public void setParent(XMLReader p) {
		// Rebuilds the same chain order; the new reader always goes behind the detector.
		xif.setParent(typeDetectorFilter);
		parent = xif;
		if (typeDetectorFilter != null) {
			typeDetectorFilter.setParent(p);
		}
	}

	/**
	 * The XIncludeFilter reads the include namespace from this filter, and
	 * hands the Variant and the type database on to the AdaptiveXIncludeFilters
	 * which are created for included documents.
	 */
	public XIncludeFilter getXIncludeFilter() {
		return new AdaptiveXIncludeReaderFilter(this);
	}

	public void setXIncludeNamespace(String ns) {
		xIncludeNamespace = ns;
	}

	public String getXIncludeNamespace() {
		return xIncludeNamespace;
	}
}
