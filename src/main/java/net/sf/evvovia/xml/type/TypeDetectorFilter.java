/*
 * Passes SAX events through but decides the document's type before any of them reach the next
 * handler. startDocument, the DOCTYPE, and the instructions and comments before the root are held
 * back; when the root element starts, the type is fixed, the document start and a bare DTD start
 * and end are replayed, and the held items are flushed. The open element path is mirrored in
 * context, so getTypeForCurrentContext can return a type registered for that path. A type database
 * must be set before parsing.
 */
package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* Detects the document type by the doctype or, failing that, by the
 * root element; processing instructions and comments before the root
 * element are held back until the root element starts.
 */

public class TypeDetectorFilter extends XTFilterImpl
             implements TypeDetector {

  private Log log = LogFactory.getLog(TypeDetectorFilter.class);

  /**
   * Set when a DOCTYPE was seen, so its name and ids are replayed when the root element starts.
   */
  protected boolean wasDD;
  protected boolean inDTD;
  protected String dtName;
  protected String dtPublicId;
  protected String dtSystemId;

  /**
   * Element nesting level: 0 before the root opens and after it closes.
   */
  protected int depth;
  
  protected Type type;

  protected TypeDatabase typeDatabase;

  /**
   * Path of open elements, starting at ROOT and extended by each element's qualified name.
   */
  protected TypeContextImpl context;

  /**
   * Holds target and data alternately, a null target before the text of a comment; it becomes
   * null once flushed.
   */
  List pis;

  
  public TypeDetectorFilter() {
    super();
  }

  public TypeDetectorFilter(XMLReader parent) {
    super(parent);
  }

  public void setParameter(String k, Object v) {
    super.setParameter(k, v);
  }

  public Type getType() {
    return type;
  }

  public TypeContext getTypeContext() {
    return context;
  }

  public Type getTypeForCurrentContext() {
    if(type == null)
      return null;
    TypeContext tc = getTypeContext();
    if(tc == null)
      return type;
    Type t = type.getTypeForContext(tc);
    log.info("base type="+type+" context "+tc+" type="+t);
    return t == null ? type : t;
  }

  public TypeDatabase getTypeDatabase() {
    return typeDatabase;
  }

  public void setTypeDatabase(TypeDatabase td) {
    typeDatabase = td;
  }


  /**
   * Not forwarded here; the document start is sent when the root element begins, after the type is
   * known.
   */
  public void startDocument() throws SAXException {
    wasDD = false;
    type = null;
    depth = 0;
    context = TypeContextImpl.ROOT;
    pis = new ArrayList();
  }


  public void comment(char[] ch, int start, int length)
     throws SAXException {
    // Comments are dropped inside the DTD, and held back like instructions before the root
    // element.
    if(depth == 0 && pis != null && !inDTD) {
      storePI(null, new String(ch, start, length));
    } else if(type != null && !inDTD) {
      super.comment(ch, start, length);
    }
  }


  public void startElement(String uri, String localName, String qName,
                           Attributes atts) throws SAXException {
    if(depth == 0) {
      if(type == null)  {
        // A doctype match from startDTD takes precedence; the root element is only a fallback, and
        // UNKNOWN is used when neither matches.
        type = typeDatabase.getTypeForRootElement(uri, localName);
        if(type == null)
          type = TypeImpl.UNKNOWN;
      }
      contentHandler.setDocumentLocator(locator);
      super.startDocument();
      // replay the held-back DOCTYPE:
      if (wasDD) {
        // Only the DTD's name and ids are replayed, not its internal declarations.
        super.startDTD(dtName, dtPublicId, dtSystemId);
        super.endDTD();
      }
    }

    // Incremented before sendPIs, so the replayed comments and instructions fail the depth 0
    // checks and are forwarded instead of being stored again.
    depth++;

    context = new TypeContextImpl(context, qName);
    
    if(pis != null)
      sendPIs();

    super.startElement(uri, localName, qName, atts);
  }

  public void endElement(String uri,
                         String localName,
                         String qName) throws SAXException {

    // Restores the enclosing element's path before the end event is passed on.
    context = (TypeContextImpl)context.getParent();

    super.endElement(uri, localName, qName);

    depth--;
  }

  public void processingInstruction(String target,
                                    String data) throws SAXException {
    if(depth == 0 && pis != null)
      storePI(target, data);
    else
      super.processingInstruction(target, data);
  }

  protected void storePI(String target,
                         String data) {
    pis.add(target);
    pis.add(data);
  }

  protected void sendPIs() throws SAXException {
    // Reads entries in pairs; a null target marks a comment, whose text is in the data slot.
    for(int i = 0; i < pis.size();) {
      String target = (String)(pis.get(i++));
      String data = (String)(pis.get(i++));
      if(target == null)
        comment(data.toCharArray(), 0, data.length());
      else
        processingInstruction(target, data);
    }
    // Null marks the buffer as flushed, so later items at depth 0 are forwarded directly.
    pis = null;
  }

  public void startDTD(String name, String publicId, String systemId)
    throws SAXException {
    inDTD = true;
    // The DTD start is not forwarded here; it is replayed when the root element starts.
    if(type == null)
      type = typeDatabase.getTypeForDoctype(name,
        publicId, systemId);
    wasDD = true;
    dtName = name;
    dtPublicId = publicId;
    dtSystemId = systemId;
    log.debug("DTD systemId="+systemId);
  }

  /**
   * The end of the DTD is likewise held back and replayed at the root element.
   */
  public void endDTD() {
    inDTD = false;
  }


}
