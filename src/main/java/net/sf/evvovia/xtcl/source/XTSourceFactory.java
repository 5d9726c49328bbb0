package net.sf.evvovia.xtcl.source;

import javax.xml.transform.sax.SAXSource;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Makes sources that read with a given XMLReader class.
 */
public class XTSourceFactory {

    /**
     * A SAXSource reading is with a new instance of the class; when the
     * reader takes parameters, so does the source.
     */
    public SAXSource newSAXSource(String className, InputSource is)
            throws Exception {
        XMLReader reader = (XMLReader) Class.forName(className).newInstance();
        if (reader instanceof Parametrized) {
            return new ParametrizedSAXSource(reader, is);
        }
        return new SAXSource(reader, is);
    }

    /**
     * Passes its parameters on to its reader.
     */
    public static class ParametrizedSAXSource extends SAXSource
            implements Parametrized {

        public ParametrizedSAXSource(XMLReader reader, InputSource is) {
            super(reader, is);
        }

        public void setParameter(String k, Object v) {
            ((Parametrized) getXMLReader()).setParameter(k, v);
        }

    }

}
