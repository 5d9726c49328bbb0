/*
 * Holds one element of a Document's flat node list and replays it, with its content, as SAX
 * events. index is the element's own slot and followingSiblingIndex is the slot just past its last
 * descendant, so its content is the run of slots between them. The element's namespace
 * declarations sit in a PrefixMapping chain. sendStart starts them before startElement, sendEnd
 * ends them after endElement, and prefix lookups fall back through parent links to ancestors.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Element extends Node
{
  
  protected Document  doc;
  public int   index;
  public int   followingSiblingIndex;
  protected Attributes  attrs;
  protected String  nsURI;
  protected String  localName;
  protected String  qName;
  protected PrefixMapping      mapping;
  protected Element   parent;
  
  public Element(Document doc, int index, Element parent, PrefixMapping mapping, String nsURI, String localName, String qName, Attributes attrs)
  {
    this.doc = doc;
    this.index = index;
    // The element starts with no content, and a builder widens this as slots are added inside it.
    this.followingSiblingIndex = index + 1;
    this.parent = parent;
    this.mapping = mapping;
    this.nsURI = nsURI;
    this.localName = localName;
    this.qName = qName;
    // Copies the attributes, because a SAX parser may reuse its Attributes object after
    // startElement returns.
    this.attrs = new AttributesImpl(attrs);
  }
  
  public int send(ContentHandler dh) throws SAXException
  {
    sendStart(dh);
    
    int at = index + 1;
    while(at < followingSiblingIndex)
    {
      Node n = doc.get(at);
      // Each child returns the slots it spans, so a nested element is sent whole and this loop
      // jumps past its descendants. For example, with index 3, followingSiblingIndex 6 and
      // one-slot children at 4 and 5, at ends at 6 and 3 is returned.
      at += n.send(dh);
    }
    
    sendEnd(dh);
    
    return at - index;
  }
  
  public void sendStart(ContentHandler dh) throws SAXException
  {
    sendPrefixMappings(dh);
    dh.startElement(nsURI, localName, qName, attrs);
  }
  
  public void sendEnd(ContentHandler dh) throws SAXException
  {
    dh.endElement(nsURI, localName, qName);
    // The mappings that sendStart started end with the element.
    for(PrefixMapping m = mapping; m != null; m = m.previous)
    {
      dh.endPrefixMapping(m.prefix);
    }
  }
  
  public void setFollowingSiblingIndex(int followingSiblingIndex)
  {
    this.followingSiblingIndex = followingSiblingIndex;
  }
  
  public Attributes getAttributes()
  {
    return attrs;
  }
  
  public PrefixMapping getPrefixMapping()
  {
    return mapping;
  }
  
  public Element getParent()
  {
    return parent;
  }
  
  public Document getDocument() { return doc; }
  
  public void sendPrefixMappings(ContentHandler dh) throws SAXException
  {
    PrefixMapping m = mapping;
    while(m != null)
    {
      dh.startPrefixMapping(m.prefix, m.uri);
      m = m.previous;
    }
  }
  
  /**
   * Send the prefix mappings of all ancestors in the order that they should be sent.
   * The nearest ancestor is sent last.
   * The caller must send the prefixmappings of the receiving element.
   * 
   * @param dh SAX handler.
   * @throws SAXException
   */
  public void sendAncestorsPrefixMappings(ContentHandler dh) throws SAXException
  {
    if(parent != null)
    {
      parent.sendAncestorsPrefixMappings(dh);
      parent.sendPrefixMappings(dh);
    }
  }
  
  
  public String getPrefixForURI(String uri)
  {
    String prefix = null;

    if(mapping != null)
    {
      // The element's own declarations are searched first, newest first, and only then its
      // ancestors'.
      prefix = mapping.getPrefixForURI(uri);
    }
    
    if(prefix == null)
    {
      if(parent == null)
      {
        return null;
      }
      else
      {
        return parent.getPrefixForURI(uri);
      }
    }
    else
    {
      return prefix;
    }
  }
  
  public void dumpAllMappings()
  {
    PrefixMapping m = mapping;
    while(m != null)
    {
      
      m = m.previous;
    }
    if(parent != null) parent.dumpAllMappings();
  }

  public String toString()
  {
    return "Element[" + index + "], followingSiblingIndex=" + followingSiblingIndex + ", uri=" + nsURI + ", " +
          "localname=" + localName + ", " +
          "attrs=" + attrs + ", " +
          "mappings=" + mapping;
  }

  
}
