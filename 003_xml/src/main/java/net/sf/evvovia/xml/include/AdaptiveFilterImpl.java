package net.sf.evvovia.xml.include;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.TypeDetectorFilter;
import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.TypeTransformationException;
import net.sf.evvovia.xml.type.Variant;
import net.sf.evvovia.xml.type.VariantImpl;
import net.sf.evvovia.xtcl.filter.DynamicFilterImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

/**
 * Dynamic filter whose parent chain starts with a TypeDetectorFilter; at startDocument it installs
 * the transformation from the detected source type to the target type.
 */
public class AdaptiveFilterImpl extends DynamicFilterImpl {
	private Log log = LogFactory.getLog(AdaptiveFilterImpl.class);

	protected TypeDetectorFilter typeDetectorFilter;
	protected Type targetType;
	protected Variant variant;

	public AdaptiveFilterImpl() {
		super();
		variant = Variant.NO_VARIANT;
		typeDetectorFilter = new TypeDetectorFilter();
		// The detector becomes the parent, so any reader is attached behind it rather than
		// directly to this filter.
		parent = typeDetectorFilter;
	}

	public AdaptiveFilterImpl(XMLReader p) {
		super();
		variant = Variant.NO_VARIANT;
		typeDetectorFilter = new TypeDetectorFilter(p);
		parent = typeDetectorFilter;
	}

	public TypeDatabase getTypeDatabase() {
		return typeDetectorFilter.getTypeDatabase();
	}

	public void setTypeDatabase(TypeDatabase td) {
		typeDetectorFilter.setTypeDatabase(td);
	}

	public Type getSourceType() {
		return typeDetectorFilter.getType();
	}

	public Type getSourceTypeForCurrentContext() {
		return typeDetectorFilter.getTypeForCurrentContext();
	}

	public Type getTargetType() {
		return targetType;
	}

	public void setTargetType(Type t) {
		targetType = t;
	}

	public Variant getVariant() {
		return variant;
	}

	public void setVariant(Variant t) {
		variant = t;
	}

	/**
	 * 
	 * @param identification
	 *            as <code>namespace-uri:localname</code>
	 */
	public void setTargetType(String identification) {
		Type targetType = getTypeDatabase().getType(identification);
		setTargetType(targetType);
	}

	public void setParameter(String k, Object v) {
		if (k != null && k.startsWith("target-")) {
			// The key suffix and the value are joined with a colon, e.g. "target-urn:a" with
			// "book" gives "urn:a:book".
			String tt = k.substring("target-".length()) + ":" + (String) v;
			setTargetType(tt);
		} else if (k != null && k.equals("variant")) {
			setVariant(new VariantImpl((String) v));
		} else {
			super.setParameter(k, v);
		}
	}

	public void setParent(XMLReader parent) {
		// This filter's own parent stays the detector; the given reader is placed behind it.
		super.setParent(typeDetectorFilter);
		if (typeDetectorFilter != null) {
			typeDetectorFilter.setParent(parent);
		}
	}

	public void startDocument() throws SAXException {
		TypeDatabase tdb = getTypeDatabase();
		Type srcType = getSourceType();
		Type targetType = getTargetType();

		log.info("\nDETECTED src" + srcType + "\nDETECTED tgt" + targetType);
		if (variant != null)
			log.info("VARIANT  " + variant + " tdb=" + tdb);
		// With no target type, or no transformation found, no filter is set here.
		if (targetType != null) {
			TypeTransformation tt = tdb.getTransformation(srcType, targetType,
					variant);
			log.info("TRANSFORM " + tt);
			if (tt != null) {
				try {
					XMLFilter tf = tt.newFilter();
					setFilter(tf);
				} catch (TypeTransformationException tte) {
					// startDocument may only throw SAXException, so the transformation error is
					// wrapped.
					throw new SAXException(tte);
				}
			}
		}
		// Runs after setFilter, so the chosen filter is in place before the event is passed on.
		super.startDocument();
	}
}
