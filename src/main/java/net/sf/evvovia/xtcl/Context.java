/*
 * Holds a script level's variables in the map itself, keyed with their '$', and chains to a
 * previous context that lookups fall back to. A child context copies the settings and any services
 * its parent has already created. The ref methods turn a variable into the Source, Result, File,
 * stylesheet or filter a command needs, choosing by the stored value's type. When nothing more
 * specific fits, the value is treated as a file name. Factories for transformers and filters are
 * made on first use and then kept.
 */
package net.sf.evvovia.xtcl;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.evvovia.xml.include.xtcl.XTCompiler;
import net.sf.evvovia.xtcl.command.CommandCompiler;
import net.sf.evvovia.xtcl.command.Template;
import net.sf.evvovia.xtcl.filter.XTFilterFactory;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;
import net.sf.evvovia.xtcl.result.HasResult;
import net.sf.evvovia.xtcl.source.XTSourceFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * The variables of one script level, named with their '$', and the services
 * that the commands use. A variable that is not set here is looked up in the
 * previous context.
 */
public class Context extends HashMap {

    /**
     * Null only for the top context; this is where both the get fallback and the dumpAll loop end.
     */
    protected Context previous;

    protected boolean verbose;

    protected boolean strictPassing;

    protected File realPath;

    protected TransformerFactory transformerFactory;

    protected XTFilterFactory xtFilterFactory;

    public Context() {
        // Relative names given to getFile resolve against this, so by default they are relative to
        // the working directory.
        realPath = new File(System.getProperty("user.dir"));
    }

    /**
     * A context one level below previous, with its settings and services.
     */
    public Context(Context previous) {
        this.previous = previous;
        verbose = previous.verbose;
        strictPassing = previous.strictPassing;
        realPath = previous.realPath;
        // Services are copied only if the parent has already made them; otherwise the child lazily
        // makes its own, and the parent never sees it.
        transformerFactory = previous.transformerFactory;
        xtFilterFactory = previous.xtFilterFactory;
    }

    public Object get(Object key) {
        // A key that is absent here, or mapped to null, falls through to previous; a put on this
        // level shadows the outer value without changing it.
        Object v = super.get(key);
        if (v == null && previous != null) {
            v = previous.get(key);
        }
        return v;
    }

    public Context getPrevious() {
        return previous;
    }

    public PrintStream getOut() {
        // Script prints a newline here after each command it runs.
        return System.out;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean v) {
        verbose = v;
    }

    /**
     * With strict passing, a parameter whose '$' value is not set is an
     * error.
     */
    public boolean isStrictPassing() {
        return strictPassing;
    }

    public File getRealPath() {
        return realPath;
    }

    public void setRealPath(File f) {
        realPath = f;
    }

    /**
     * An absolute name as given, a relative one under the real path.
     */
    public File getFile(String name) {
        File f = new File(name);
        // With real path /work, "a.xml" gives /work/a.xml, while "/tmp/b.xml" is returned as
        // given.
        return f.isAbsolute() ? f : new File(realPath, name);
    }

    public TransformerFactory getTransformerFactory() {
        if (transformerFactory == null) {
            transformerFactory = TransformerFactory.newInstance();
        }
        return transformerFactory;
    }

    public Transformer getEmptyTransformer()
            throws TransformerConfigurationException {
        return getTransformerFactory().newTransformer();
    }

    public SAXParserFactory getSAXParserFactory() {
        // A new factory is made on each call, unlike the cached transformer factory.
        return SAXParserFactory.newInstance();
    }

    public DocumentBuilder getDocumentBuilder()
            throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is switched on so that built documents keep their namespace URIs.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder();
    }

    public XTFilterFactory getXTFilterFactory() {
        if (xtFilterFactory == null) {
            xtFilterFactory = new XTFilterFactory(this);
        }
        return xtFilterFactory;
    }

    public XTSourceFactory getXTSourceFactory() {
        return new XTSourceFactory();
    }

    /**
     * The compilers of all commands: the base commands first, then the XML
     * type and include commands.
     */
    public Compiler getCompiler() {
        // A fresh chain is built on each call: base commands first, then anything CommandCompiler
        // does not know goes to XTCompiler.
        CommandCompiler c = new CommandCompiler();
        c.setNextCompiler(new XTCompiler());
        return c;
    }

    /**
     * Runs c in a new context below this one.
     */
    public int execute(Command c) throws Exception {
        // Variables that c puts go into the child and are dropped afterwards, while c can still
        // read this level's variables through get.
        return c.execute(new Context(this));
    }

    public File refToFile(String ref) {
        Object v = get(ref);
        // A value that is not a File becomes a name via String.valueOf, so an unset ref yields the
        // name "null" under the real path.
        return v instanceof File ? (File) v : getFile(String.valueOf(v));
    }

    public Source refToSource(String ref) {
        Object v = get(ref);
        if (v instanceof Source) {
            return (Source) v;
        }
        if (v instanceof Node) {
            // The InputSource is empty because DOMReader.parse ignores its argument and reads the
            // node it was given.
            return new SAXSource(new DOMReader((Node) v), new InputSource());
        }
        return new StreamSource(refToFile(ref));
    }

    /**
     * Reports a DOM node as SAX events, so that a node can be the source of
     * a chain of filters.
     */
    protected class DOMReader extends XTFilterImpl {

        protected Node node;

        public DOMReader(Node n) {
            node = n;
        }

        /**
         * The events report namespaces, always.
         */
        public boolean getFeature(String name) {
            // True for any feature name ending in "/namespaces", false for every other one,
            // including namespace prefixes.
            return name.endsWith("/namespaces");
        }

        /**
         * Requests are ignored, so getFeature keeps giving the same answers.
         */
        public void setFeature(String name, boolean value) {
        }

        public void parse(InputSource input) throws SAXException {
            SAXResult result = new SAXResult(contentHandler);
            // The lexical handler is passed too, so comments and DTD events from the node reach
            // the downstream filters.
            result.setLexicalHandler(lexicalHandler);
            try {
                // An identity transform replays the node as events into the handlers; its failures
                // are wrapped as SAXException.
                getEmptyTransformer().transform(new DOMSource(node), result);
            } catch (TransformerException e) {
                throw new SAXException(e);
            }
        }

    }

    public Result refToResult(String ref) {
        Object v = get(ref);
        // Objects implementing HasResult provide their own result; a DOM node receives the output
        // as a DOMResult; anything else is written to a file.
        if (v instanceof HasResult) {
            return ((HasResult) v).getResult();
        }
        if (v instanceof Node) {
            return new DOMResult((Node) v);
        }
        return new StreamResult(refToFile(ref));
    }

    public Templates refToStyle(String ref)
            throws TransformerConfigurationException {
        Object v = get(ref);
        if (v instanceof Templates) {
            return (Templates) v;
        }
        // A stored Templates is reused; any other value is compiled anew on every call, and the
        // result is not stored back.
        return getTransformerFactory().newTemplates(refToSource(ref));
    }

    public XMLFilter refToXMLFilter(String ref) {
        // Unset gives null; a value of another type throws ClassCastException.
        return (XMLFilter) get(ref);
    }

    public InputSource refToInputSource(String ref) {
        return SAXSource.sourceToInputSource(refToSource(ref));
    }

    public Properties refToProperties(String ref) {
        return (Properties) get(ref);
    }

    public Template refToTemplate(String ref) {
        return (Template) get(ref);
    }

    /**
     * Prints the names of this context's variables, and with deep their
     * values, on getOut().
     */
    public void dump(boolean deep) {
        PrintStream out = getOut();
        // Copying into a TreeMap prints the names in sorted order; only this level's entries are
        // included, not those of previous contexts.
        Iterator i = new TreeMap(this).entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            out.println(deep ? e.getKey() + "=" + e.getValue() : e.getKey());
        }
    }

    /**
     * Dumps this context and all previous ones, this one first.
     */
    public void dumpAll(boolean deep) {
        int level = 0;
        // Level 0 is this context, and the numbers grow toward the top context.
        for (Context c = this; c != null; c = c.previous) {
            getOut().println("CONTEXT " + level++);
            c.dump(deep);
        }
    }

}
