/*
 * Places a type detector in front of a dynamic filter. When a document starts, it asks the type
 * database for a transformation from the detected source type to the configured target type and
 * variant, and installs that transformation's filter. A reader attached to this filter is attached
 * behind the detector, so SAX events pass through the detector before they reach this filter.
 * Target type and variant can be set directly or through "target-..." and "variant" parameters.
 * The type database itself is stored in the detector, not here.
 */
package net.sf.evvovia.xml.include;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.TypeDetectorFilter;
import net.sf.evvovia.xml.type.TypeImpl;
import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.TypeTransformationException;
import net.sf.evvovia.xml.type.Variant;
import net.sf.evvovia.xml.type.VariantImpl;
import net.sf.evvovia.xtcl.filter.DynamicFilterImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A dynamic filter which uses a TypeDatabase to pick the transformation
 * from the detected source type to the target type.
 */
public class AdaptiveFilterImpl extends DynamicFilterImpl {
    private Log log = LogFactory.getLog(AdaptiveFilterImpl.class);
    protected TypeDetectorFilter typeDetectorFilter;
    protected Type targetType;
    /**
     * Starts as NO_VARIANT, so the transformation lookup gets a variant even when none was
     * configured; setVariant can still set null, which only skips the VARIANT log line.
     */
    protected Variant variant = Variant.NO_VARIANT;

    /**
     * Both constructors make the detector the parent, so a reader given to the second constructor
     * sits behind the detector.
     */
    public AdaptiveFilterImpl() {
        typeDetectorFilter = new TypeDetectorFilter();
        parent = typeDetectorFilter;
    }
    public AdaptiveFilterImpl(XMLReader p) {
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
     * Needs a type database already set, or getTypeDatabase() returns null and this call fails.
     */
    public void setTargetType(String identification) {
        setTargetType(getTypeDatabase().getType(identification));
    }

    /**
     * This is where setTargetType is called (if a "target-..." parameter exists).
     */
    @Override
    public void setParameter(String k,
                             Object v) {
        if (k != null && k.startsWith("target-")) {
            // For key "target-xsd" with value "doc" this builds "xsd:doc" and resolves it through
            // the type database; the value must be a String or the cast throws.
            String tt = k.substring("target-".length()) + ":" + (String) v;
            setTargetType(tt);
        } else if (k != null && k.equals("variant")) {
            setVariant(new VariantImpl((String) v));
        } else {
            super.setParameter(k,
                               v);
        }
    }




    @Override
    public void setParent(XMLReader parent) {
        // Whatever reader is passed, this filter's own parent stays the detector, and the given
        // reader becomes the detector's parent instead; the null check skips the forwarding while
        // the detector field is unset.
        super.setParent(typeDetectorFilter);
        if (typeDetectorFilter != null)
            typeDetectorFilter.setParent(parent);
    }

    @Override
    public void startDocument() throws SAXException {
        TypeDatabase tdb = getTypeDatabase();
        // Read from the detector, which sits before this filter in the chain.
        Type srcType = getSourceType();
        Type targetType = getTargetType();
        log.info(("\n" + this) + "\nDETECTED src" +
                 srcType +
                 "\nDETECTED tgt" +
                 (targetType == null ? TypeImpl.UNKNOWN : targetType));
        if (variant != null)
            log.info("VARIANT  " + variant + " tdb="+tdb);
        // Without both a target and a detected source, or when the database returns no
        // transformation, setFilter is not called and any filter set earlier stays in use.
        if (targetType != null && srcType != null) {
            TypeTransformation tt = tdb.getTransformation(srcType,
                                                          targetType,
                                                          variant);
            log.info("TRANSFORM "+tt);
            if (tt != null) {
                try {
                    setFilter(tt.newFilter());
                } catch (TypeTransformationException tte) {
                    throw new SAXException("Cannot get newFilter for transformation " +
                                           tt, tte);
                }
            }
        }
        super.startDocument();
    }

    public TypeDetectorFilter getTypeDetectorFilter() {
        return typeDetectorFilter;
    }

    /**
     * The new detector takes the earlier one's place in the chain, with its own parent as the
     * reader.
     */
    public void setTypeDetectorFilter(TypeDetectorFilter typeDetectorFilter) {
        this.typeDetectorFilter = typeDetectorFilter;
        setParent(typeDetectorFilter.getParent());
    }


}
