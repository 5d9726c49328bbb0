package net.sf.evvovia.xml.include;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.VariantImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Chain order is this filter, then the XIncludeFilter, then the TypeDetectorFilter, then the
 * reader.
 */
public class AdaptiveXIncludeFilter extends AdaptiveFilterImpl {
	Log log = LogFactory.getLog(AdaptiveXIncludeFilter.class);
	protected XIncludeFilter xif;
	private final String XINCLUDE_NAMESPACE = "http://evvovia.sf.net/ns/axi/1.0";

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
	 * Sub-class XIncludeFilter to override the getXMLReader() method, so that
	 * the Variant is handled also by the AdaptiveXIncludeFilters which are
	 * created for included documents.
	 */
	public XIncludeFilter getXIncludeFilter() {
		final AdaptiveXIncludeFilter axi = this;
		XIncludeFilter xif = new XIncludeFilter() {
			public String getXIncludeNamespace() {
				return XINCLUDE_NAMESPACE;
			}

			public XMLReader getXMLReader(String variant) throws SAXException {
				XMLReader parser = super.getXMLReader(variant);

				AdaptiveXIncludeFilter adaptive = new AdaptiveXIncludeFilter(
						parser);
				log.debug("+++++ returning " + adaptive
						+ " from getXMLReader() in " + this);
				// Each included document gets its own adaptive filter with the same type database,
				// the requested variant, and, as target, the source type detected at the include
				// point.
				adaptive.setVariant(new VariantImpl(variant));
				adaptive.setTypeDatabase(axi.getTypeDatabase());

				axi.getSourceType();
				Type t = axi.getSourceTypeForCurrentContext();
				adaptive.setTargetType(t);
				return adaptive;
			}

		};
		log.debug("--- returning " + xif + " from getXIncludeFilter() in "
				+ this);
		return xif;
	}

	public String getXIncludeNamespace() {
		return XINCLUDE_NAMESPACE;
	}
}
