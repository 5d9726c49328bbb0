/*
 * Runs an XML pipeline from a source through an ordered list of style sheets or XML filters into a
 * result. Refs starting with "$" are looked up in the context, and others are file names resolved
 * by context.getFile. Each ref but the last becomes an XMLFilter reading from the previous reader.
 * The last becomes a TransformerHandler writing to the result, and parsing the end of the chain
 * runs it all. Without style or filter refs, a plain Transformer copies source to result.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.filter.HasOutputProperties;
import net.sf.evvovia.xtcl.filter.HasOutputPropertiesWrapper;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.LocatorImpl;

/**
 * A command to chain a source, an arbitrary number of styles or filters and a 
 * result together.
 *
 */
public class Chain extends AbstractCommand {

    protected String sourceRef;
    
    protected List filterStyleRefs = new ArrayList();
    
    protected String resultRef;
    
    public void setSourceRef(String s) {
        sourceRef = s;
    }
    public void addFilterStyleRef(String s) {
        filterStyleRefs.add(s);
    }
    public void setResultRef(String s) {
        resultRef = s;
    }
    
    public int execute(Context context) throws Exception {
        try {
            TransformerFactory tf = context.getTransformerFactory();
            // The cast below relies on this check; failing it ends in the catch with code 1.
            if (!tf.getFeature(SAXSource.FEATURE)) {
                throw new TransformerException("Not a SAXTransformerFactory");
            }

            SAXTransformerFactory stf = (SAXTransformerFactory) tf;
            SAXParserFactory spf = context.getSAXParserFactory();
            spf.setNamespaceAware(true);

            XMLReader xr = spf.newSAXParser().getXMLReader();
            Source source = sourceRef.startsWith("$") ? 
                    context.refToSource(sourceRef) :
                    new StreamSource(context.getFile(sourceRef));
            Result result = resultRef.startsWith("$") ? 
                    context.refToResult(resultRef) :
                    new StreamResult(context.getFile(resultRef));

            // A SAXSource that carries its own reader starts the chain with that reader instead of
            // the fresh parser.
            if (source instanceof SAXSource) {
                xr = ((SAXSource) source).getXMLReader();
            }

            XMLReader f = xr, prev = xr;
            Iterator i = filterStyleRefs.iterator();
            if (i.hasNext()) {
                while (i.hasNext()) {
                    Templates t = null;
                    TransformerHandler th = null;
                    String ref = (String) i.next();
                    Object value = null;
                    // A "$" ref holding an XMLFilter leaves t null and is used as a filter; other
                    // "$" values become Templates, and plain names are compiled from the file.
                    if (ref.startsWith("$")) {
                        value = context.get(ref);
                        if (!(value instanceof XMLFilter)) { // a style sheet
                            t = context.refToStyle(ref);
                        }
                    } else {
                        t = stf.newTemplates(
                                new StreamSource(
                                        context.getFile(ref)));
                    }
                    // Not the last ref, so it is wrapped as a filter reading from prev. For refs
                    // (a.xsl, b.xsl, c.xsl), a.xsl reads from the parser, b.xsl reads from a.xsl,
                    // and c.xsl becomes the handler of b.xsl's output.
                    if (i.hasNext()) {
                        f = t==null ?
                                context.refToXMLFilter(ref) : 
                                stf.newXMLFilter(t);
                        ((XMLFilter)f).setParent(prev);
                    } else {
                        // A filter as the last ref gets an identity handler; when the filter
                        // declares output properties, the wrapper passes them on to that handler.
                        if (value instanceof XMLFilter) {
                            f = context.refToXMLFilter(ref);
                            ((XMLFilter)f).setParent(prev);
                            th = stf.newTransformerHandler();
                            if (f instanceof HasOutputProperties) {
                                ((HasOutputProperties)f)
                                    .setOutputPropertiesListener(
                                            new HasOutputPropertiesWrapper(th));
                            }
                        } else {
                            // A style sheet as the last ref adds no reader: it is the handler that
                            // receives the output of f, which is still the previous reader.
                            th = stf.newTransformerHandler(t);
                        }
                        f.setContentHandler(th);
                        f.setProperty(
                                XTFilterImpl.LEXICAL_HANDLER,
                                th);
                        th.setResult(result);
                        // Only the last reader is parsed; each filter hands the parse to its
                        // parent, so events flow down the chain into th.
                        f.parse(SAXSource.sourceToInputSource(source));
                    }
                    prev = f;
                }
            } else {

                Transformer transf = tf.newTransformer();
                transf.transform(source, result);

            }

        } catch (TransformerException te) {
            // Only TransformerException is caught here; parser and I/O errors propagate to the
            // caller.
            PrintStream out = context.getOut();
            te.printStackTrace(out);
            return done(context, 1);
        }
        return done(context, 0);
    }
    
    public String toString() {
        return "CHAIN "+sourceRef+" -> "+resultRef+
                " STYLES/FILTERS ("+listList(filterStyleRefs)+")";
    }
    
    static class SimpleLocator extends LocatorImpl {
        public SimpleLocator(String systemId) {
            setSystemId(systemId);
            setPublicId(systemId);
            setColumnNumber(-1);
            setLineNumber(-1);
        }
        public String toString() {
            return "SimpleLocator.systemId="+getSystemId();
        }
    }

}
