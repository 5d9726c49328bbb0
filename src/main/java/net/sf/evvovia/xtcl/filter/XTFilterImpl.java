/*
 * Relays SAX events from a parent reader to a content handler and a lexical handler that can each
 * be set separately. Each event method forwards only when its handler is set, so a null handler
 * silently drops that kind of event. Feature and property calls go to the parent, except the
 * lexical-handler property, which is kept here; with no parent they fail with
 * SAXNotRecognizedException. parse registers this object with the parent and copies over any set
 * resolver, DTD handler and error handler, so these must be set before parse is called. The
 * parameter map and the handler fields are protected so subclasses can read the parameters and
 * swap handlers while a document runs, as StyleFilter does.
 */
package net.sf.evvovia.xtcl.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * An XMLFilter that passes all content and lexical events on unchanged.
 * Subclasses override the events they work on. Parsing makes this filter the
 * content and lexical handler of its parent and parses the parent.
 */
public class XTFilterImpl
        implements XMLFilter, ContentHandler, LexicalHandler, Parametrized {

    /**
     * The standard SAX2 property name for the lexical handler; used to answer property calls
     * locally and to register this filter with the parent in parse.
     */
    public static final String LEXICAL_HANDLER =
            "http://xml.org/sax/properties/lexical-handler";

    protected XMLReader parent;

    protected ContentHandler contentHandler;

    protected LexicalHandler lexicalHandler;

    /**
     * Kept from setDocumentLocator so that a subclass can hand it to a handler it creates later,
     * as StyleFilter does in startDocument.
     */
    protected Locator locator;

    /**
     * These three are only stored here and handed to the parent in parse; this class forwards no
     * DTD, resolver or error calls itself.
     */
    protected DTDHandler dtdHandler;

    protected EntityResolver entityResolver;

    protected ErrorHandler errorHandler;

    /**
     * The parameters set on this filter.
     */
    protected Map parameters = new HashMap();

    public XTFilterImpl() {
    }

    public XTFilterImpl(XMLReader parent) {
        this.parent = parent;
    }

    public void setParameter(String k, Object v) {
        // A later value for the same key replaces the earlier one.
        parameters.put(k, v);
    }

    // XMLFilter and XMLReader:

    public void setParent(XMLReader p) {
        parent = p;
    }

    public XMLReader getParent() {
        return parent;
    }

    public boolean getFeature(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        // With no parent, every feature is reported as unrecognized; none gets a default value.
        if (parent == null) {
            throw new SAXNotRecognizedException(name);
        }
        return parent.getFeature(name);
    }

    public void setFeature(String name, boolean value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        if (parent == null) {
            throw new SAXNotRecognizedException(name);
        }
        parent.setFeature(name, value);
    }

    public Object getProperty(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        // Answered even without a parent, because the lexical handler is where this filter sends
        // its own events, not a setting of the parent.
        if (LEXICAL_HANDLER.equals(name)) {
            return lexicalHandler;
        }
        if (parent == null) {
            throw new SAXNotRecognizedException(name);
        }
        return parent.getProperty(name);
    }

    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        if (LEXICAL_HANDLER.equals(name)) {
            // A value that is not a LexicalHandler fails the cast; null makes the lexical events
            // stop here.
            lexicalHandler = (LexicalHandler) value;
        } else if (parent == null) {
            throw new SAXNotRecognizedException(name);
        } else {
            // Every other property is a setting of the parent reader.
            parent.setProperty(name, value);
        }
    }

    public void setEntityResolver(EntityResolver r) {
        entityResolver = r;
    }

    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    public void setDTDHandler(DTDHandler h) {
        dtdHandler = h;
    }

    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    public void setContentHandler(ContentHandler h) {
        contentHandler = h;
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public void setErrorHandler(ErrorHandler h) {
        errorHandler = h;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void parse(InputSource input) throws IOException, SAXException {
        if (parent == null) {
            throw new SAXException("No parent for filter " + this);
        }
        // This makes the parent report to this filter's event methods, which then forward the
        // events to this filter's own handlers.
        parent.setContentHandler(this);
        // A parser without lexical support rejects this property; parsing still goes ahead, only
        // without lexical events.
        try {
            parent.setProperty(LEXICAL_HANDLER, this);
        } catch (SAXNotRecognizedException e) {
            // the parent reports no lexical events
        } catch (SAXNotSupportedException e) {
            // the parent reports no lexical events
        }
        // Only values set on this filter are copied, so the parent keeps its own resolver or
        // handler where this filter has none.
        if (entityResolver != null) {
            parent.setEntityResolver(entityResolver);
        }
        if (dtdHandler != null) {
            parent.setDTDHandler(dtdHandler);
        }
        if (errorHandler != null) {
            parent.setErrorHandler(errorHandler);
        }
        parent.parse(input);
    }

    public void parse(String systemId) throws IOException, SAXException {
        // Only wraps the system id; the parent resolves and reads it.
        parse(new InputSource(systemId));
    }

    // ContentHandler:

    public void setDocumentLocator(Locator l) {
        // Stored even when no content handler is set yet, so a handler connected later can still
        // be given it.
        locator = l;
        if (contentHandler != null) {
            contentHandler.setDocumentLocator(l);
        }
    }

    public void startDocument() throws SAXException {
        // StyleFilter overrides this to install a new TransformerHandler as contentHandler before
        // calling super, so this call starts the document in that handler.
        if (contentHandler != null) {
            contentHandler.startDocument();
        }
    }

    public void endDocument() throws SAXException {
        if (contentHandler != null) {
            contentHandler.endDocument();
        }
    }

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        if (contentHandler != null) {
            contentHandler.startPrefixMapping(prefix, uri);
        }
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        if (contentHandler != null) {
            contentHandler.endPrefixMapping(prefix);
        }
    }

    public void startElement(String uri, String localName, String qName,
            Attributes atts) throws SAXException {
        if (contentHandler != null) {
            contentHandler.startElement(uri, localName, qName, atts);
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (contentHandler != null) {
            contentHandler.endElement(uri, localName, qName);
        }
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (contentHandler != null) {
            contentHandler.characters(ch, start, length);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        if (contentHandler != null) {
            contentHandler.ignorableWhitespace(ch, start, length);
        }
    }

    public void processingInstruction(String target, String data)
            throws SAXException {
        if (contentHandler != null) {
            contentHandler.processingInstruction(target, data);
        }
    }

    public void skippedEntity(String name) throws SAXException {
        if (contentHandler != null) {
            contentHandler.skippedEntity(name);
        }
    }

    // LexicalHandler:

    public void startDTD(String name, String publicId, String systemId)
            throws SAXException {
        // Null whenever no lexical handler is set, for instance after DynamicFilterImpl puts in a
        // filter that is no LexicalHandler.
        if (lexicalHandler != null) {
            lexicalHandler.startDTD(name, publicId, systemId);
        }
    }

    public void endDTD() throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.endDTD();
        }
    }

    public void startEntity(String name) throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.startEntity(name);
        }
    }

    public void endEntity(String name) throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.endEntity(name);
        }
    }

    public void startCDATA() throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.startCDATA();
        }
    }

    public void endCDATA() throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.endCDATA();
        }
    }

    public void comment(char[] ch, int start, int length)
            throws SAXException {
        if (lexicalHandler != null) {
            lexicalHandler.comment(ch, start, length);
        }
    }

}
