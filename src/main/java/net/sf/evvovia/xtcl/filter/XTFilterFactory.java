package net.sf.evvovia.xtcl.filter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import net.sf.evvovia.xtcl.Context;

import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * Makes filters from style sheets. A style sheet given by a name that is no
 * absolute URI is a file found through the context.
 */
public class XTFilterFactory {

    protected Context context;

    /**
     * The factory that compiles and runs the style sheets; when null, the
     * context's.
     */
    protected TransformerFactory transformerFactory;

    public XTFilterFactory(Context c) {
        context = c;
    }

    /**
     * Makes filters as xff does, from style sheets of the language that tf
     * compiles, such as STX.
     */
    public XTFilterFactory(XTFilterFactory xff, TransformerFactory tf) {
        context = xff.context;
        transformerFactory = tf;
    }

    protected TransformerFactory getTransformerFactory() {
        return transformerFactory != null ? transformerFactory
                : context.getTransformerFactory();
    }

    public Templates newTemplates(String systemId)
            throws TransformerConfigurationException {
        Source s;
        try {
            URI uri = new URI(systemId);
            s = uri.isAbsolute() && uri.getScheme().length() > 1
                    ? new StreamSource(systemId)
                    : new StreamSource(context.getFile(systemId));
        } catch (URISyntaxException e) {
            s = new StreamSource(context.getFile(systemId));
        }
        return getTransformerFactory().newTemplates(s);
    }

    /**
     * A filter that runs its events through the templates; its parameters
     * are the style sheet's parameters.
     */
    public XMLFilter newXMLFilter(Templates t) {
        return new StyleFilter(t);
    }

    protected class StyleFilter extends XTFilterImpl
            implements HasOutputProperties {

        protected Templates templates;

        protected HasOutputPropertiesWrapper outputPropertiesListener;

        /**
         * Where the style sheet's output goes: the handlers this filter had
         * when its first document started.
         */
        protected SAXResult result;

        public StyleFilter(Templates t) {
            templates = t;
        }

        public void setOutputPropertiesListener(HasOutputPropertiesWrapper l) {
            outputPropertiesListener = l;
        }

        /**
         * From here on the events go to a new TransformerHandler of the
         * templates, which sends its output on to the handlers.
         */
        public void startDocument() throws SAXException {
            if (result == null) {
                result = new SAXResult(contentHandler);
                result.setLexicalHandler(lexicalHandler);
            }
            TransformerHandler th;
            try {
                th = ((SAXTransformerFactory) getTransformerFactory())
                        .newTransformerHandler(templates);
            } catch (TransformerConfigurationException e) {
                throw new SAXException(e);
            }
            Iterator i = parameters.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                th.getTransformer().setParameter((String) e.getKey(), e.getValue());
            }
            th.setResult(result);
            if (outputPropertiesListener != null) {
                outputPropertiesListener.setOutputProperties(
                        templates.getOutputProperties());
            }
            if (locator != null) {
                th.setDocumentLocator(locator);
            }
            contentHandler = th;
            lexicalHandler = th;
            super.startDocument();
        }

    }

}
