package net.sf.evvovia.xtcl.filter;

import java.util.Iterator;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLFilter;
import org.xml.sax.ext.LexicalHandler;

/**
 * A filter into which another filter can be put while it works: from
 * setFilter on, the events of this filter pass through that filter before
 * they reach the content handler. The filter gets this filter's handlers,
 * parameters and output properties listener.
 */
public class DynamicFilterImpl extends XTFilterImpl
        implements HasOutputProperties {

    /**
     * The filter put in, or null.
     */
    protected XMLFilter filter;

    /**
     * The handlers behind the filter put in.
     */
    protected ContentHandler nextContentHandler;

    protected LexicalHandler nextLexicalHandler;

    protected HasOutputPropertiesWrapper outputPropertiesListener;

    /**
     * Puts f between this filter and its handlers; null takes the filter
     * out again. f must be a ContentHandler; if it is no LexicalHandler, the
     * lexical events stop here.
     */
    public void setFilter(XMLFilter f) {
        if (filter == null) {
            nextContentHandler = contentHandler;
            nextLexicalHandler = lexicalHandler;
        }
        filter = f;
        if (f == null) {
            contentHandler = nextContentHandler;
            lexicalHandler = nextLexicalHandler;
            return;
        }
        connect(f, nextContentHandler, nextLexicalHandler);
        contentHandler = (ContentHandler) f;
        lexicalHandler = f instanceof LexicalHandler ? (LexicalHandler) f : null;
    }

    /**
     * Hands f the handlers it sends its events to, the parameters and the
     * output properties listener of this filter.
     */
    protected void connect(XMLFilter f, ContentHandler ch, LexicalHandler lh) {
        f.setContentHandler(ch);
        try {
            f.setProperty(LEXICAL_HANDLER, lh);
        } catch (SAXNotRecognizedException e) {
            // f sends no lexical events
        } catch (SAXNotSupportedException e) {
            // f sends no lexical events
        }
        if (f instanceof Parametrized) {
            Iterator i = parameters.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                ((Parametrized) f).setParameter((String) e.getKey(), e.getValue());
            }
        }
        if (f instanceof HasOutputProperties && outputPropertiesListener != null) {
            ((HasOutputProperties) f).setOutputPropertiesListener(
                    outputPropertiesListener);
        }
    }

    public void setParameter(String k, Object v) {
        super.setParameter(k, v);
        if (filter != null) {
            connect(filter, nextContentHandler, nextLexicalHandler);
        }
    }

    public void setContentHandler(ContentHandler h) {
        if (filter == null) {
            super.setContentHandler(h);
        } else {
            nextContentHandler = h;
            connect(filter, nextContentHandler, nextLexicalHandler);
        }
    }

    public ContentHandler getContentHandler() {
        return filter == null ? contentHandler : nextContentHandler;
    }

    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        if (filter != null && LEXICAL_HANDLER.equals(name)) {
            nextLexicalHandler = (LexicalHandler) value;
            connect(filter, nextContentHandler, nextLexicalHandler);
        } else {
            super.setProperty(name, value);
        }
    }

    public void setOutputPropertiesListener(HasOutputPropertiesWrapper l) {
        outputPropertiesListener = l;
        if (filter instanceof HasOutputProperties) {
            ((HasOutputProperties) filter).setOutputPropertiesListener(l);
        }
    }

}
