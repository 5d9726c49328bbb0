package net.sf.evvovia.xml.type;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * TypeDetectorFilter is an XTFilter, i.e. a XMLFilter (SAX2.0),
 * which detects the document type from the DOCTYPE or the root element.
 * startDocument and startDTD are held back and forwarded once the
 * root element has been seen.
 */
public class TypeDetectorFilter extends XTFilterImpl implements TypeDetector {

  protected boolean wasDD;
  protected String dtName, dtPublicId, dtSystemId;
  protected int depth;
  protected Type type;
  protected TypeDatabase typeDatabase;
  protected TypeContextImpl context;

  public TypeDetectorFilter() {
    super();
  }
  public TypeDetectorFilter(XMLReader parent) {
    super(parent);
  }

  public void setParameter(String k, Object v) {
      super.setParameter(k,v);
  }

  public Type getType() { return type; };
  public TypeContext getTypeContext() { return context; };
  public Type getTypeForCurrentContext() {
   if (type == null) return null;
   TypeContext tc = getTypeContext();
   if (tc == null) return type;
   Type t = type.getTypeForContext(tc);
   return (t==null)?type:t;
  };
  
  public TypeDatabase getTypeDatabase() { return typeDatabase; };
  public void setTypeDatabase(TypeDatabase td) { typeDatabase = td; };

  /**
   * startDocument is held back, not forwarded, until the root element arrives. State is reset for
   * each parse.
   */
  public void startDocument() throws SAXException {
   wasDD = false;
   type = null;
   depth = 0;
   context = TypeContextImpl.ROOT;
  }

// comments are only forwarded once the type is known.
  public void comment(char[] ch, int start, int length) throws org.xml.sax.SAXException {
    // Comments arriving while the type is unknown are dropped, not buffered.
    if (type != null) {
     super.comment(ch, start, length);
    }
  }
  public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
    if ( type == null && depth == 0 ) {
      // for the document-element:
      type = typeDatabase.getTypeForRootElement(uri, localName);
      // UNKNOWN rather than null keeps getType non-null once the root element has been seen.
      if (type == null) type = TypeImpl.UNKNOWN;
      // replay the held-back events:
      contentHandler.setDocumentLocator(locator);
      super.startDocument();
      if (wasDD) {
        super.startDTD(dtName, dtPublicId, dtSystemId);
      }
    }
    depth++;
    // The context is pushed for each element and popped in endElement, so it always mirrors the
    // open element path.
    context = new TypeContextImpl(context, qName);
    super.startElement(uri, localName, qName, atts);
  }
  public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
    super.endElement(uri, localName, qName);
    depth--;
    context = (TypeContextImpl)context.getParent();
  }

  public void startDTD(String name, String publicId, String systemId) throws org.xml.sax.SAXException {
   // The DOCTYPE sets the type only if nothing is known yet. The DTD event is stored for replay
   // instead of being forwarded now.
   if (type == null) {
    type = typeDatabase.getTypeForDoctype(name, publicId, systemId);
   }
   wasDD = true;
   dtName = name;
   dtPublicId = publicId;
   dtSystemId = systemId;
  }
}
