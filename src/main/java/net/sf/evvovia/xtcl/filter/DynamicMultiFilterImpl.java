package net.sf.evvovia.xtcl.filter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.ext.LexicalHandler;

/**
 * A dynamic filter holding a list of filters: the events pass through them
 * in list order, each filter working on its predecessor's output.
 */
public class DynamicMultiFilterImpl extends DynamicFilterImpl {

    protected List filters = new ArrayList();

    /**
     * Puts f at position i of the list.
     */
    public void addFilter(int i, XMLFilter f) throws SAXException {
        if (!(f instanceof ContentHandler)) {
            throw new SAXException("Not a ContentHandler: " + f);
        }
        filters.add(i, f);
        setFilter((XMLFilter) filters.get(0));
    }

    public List getFilters() {
        return filters;
    }

    /**
     * Links the filters of the list one to the next, the last one to ch and
     * lh.
     */
    protected void connect(XMLFilter f, ContentHandler ch, LexicalHandler lh) {
        for (int k = filters.size() - 1; k >= 0; k--) {
            XMLFilter fk = (XMLFilter) filters.get(k);
            super.connect(fk, ch, lh);
            ch = (ContentHandler) fk;
            lh = fk instanceof LexicalHandler ? (LexicalHandler) fk : null;
        }
    }

}
