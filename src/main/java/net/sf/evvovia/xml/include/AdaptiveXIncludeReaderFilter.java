package net.sf.evvovia.xml.include;

import java.net.URL;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.VariantImpl;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A ReaderFilter for AdaptiveXIncludeFilter.
 */
final class AdaptiveXIncludeReaderFilter extends XIncludeFilter {
    final AdaptiveXIncludeFilter owner;

    AdaptiveXIncludeReaderFilter(AdaptiveXIncludeFilter filter) {
        owner = filter;
    }

    /**
     * Extracts the namespace dedicated to the XInclude Filter from the
     * AdaptiveFilter owner.
     */
    public String getXIncludeNamespace() {
        // Read from the owner on each call, so a namespace changed on the owner also applies to
        // nested readers.
        return owner.xIncludeNamespace;
    }

    /**
     * here the reader used to read the included file is created, along with the AdaptiveFilter
     * which will process type transitions.
     * @param source
     * @param variant
     * @return the XMLReader with Adaptive Filter installed upon it
     * @throws SAXException
     */
    public XMLReader getXMLReader(URL source,
                                  String variant) throws SAXException {
        // The included document gets its own adaptive filter. It shares the owner's database, and
        // its target is the type detected at the include point. Included content is therefore
        // converted to the type of its surrounding context.
        XMLReader parser = super.getXMLReader(source, variant);
        AdaptiveXIncludeFilter adaptive = new AdaptiveXIncludeFilter(parser);
        adaptive.setXIncludeNamespace(getXIncludeNamespace());
        adaptive.setVariant(new VariantImpl(variant));
        adaptive.setTypeDatabase(owner.getTypeDatabase());
        Type t = owner.getSourceTypeForCurrentContext();
        adaptive.setTargetType(t);
        return adaptive;

    }

}
