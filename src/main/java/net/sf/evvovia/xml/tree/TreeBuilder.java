/*
 * Builds a Document's flat node list from SAX events and keeps each element's slot range up to
 * date. A stack of open elements gives each new element its parent. Every leaf node takes one slot
 * and widens the open element, and closing an element widens its parent to match. startDocument
 * must run before any element event, because it creates the stack.
 */
package net.sf.evvovia.xml.tree;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a Document from SAX events.
 *
 */
public class TreeBuilder extends DefaultHandler
{
  
  protected Document q;
  /**
   * Holds the declarations seen since the last startElement; SAX reports them just before the
   * element that makes them.
   */
  protected PrefixMapping mapping = null;
  protected List st;
  protected Element top;
  
  
  public TreeBuilder(Document q)
  {
    this.q = q;
  }
  
  public TreeBuilder()
  {
    this(new Document());
  }
  
  public Document getDocument()
  {
    return q;
  }
  
  protected void push(Element s)
  {
    st.add(s);
  }
  
  protected Element pop()
  {
    int size = st.size();
    // Returns the element now on top, or null once the root is removed.
    st.remove(size - 1);
    Element newTop = null;
    
    if(size > 1)
    {
      newTop = (Element) st.get(size - 2);
    }
    
    return newTop;
  }
  
  public void startDocument() throws SAXException
  {
    st = new ArrayList();
    mapping = null;
    
    top = null;
  }
  
  public void endDocument() throws SAXException
  {
    
  }
  
  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    mapping = new PrefixMapping(mapping, prefix, uri);
  }
  
  /**
   * Nothing is undone here, because each chain is already attached to one element.
   */
  public void endPrefixMapping(String prefix) throws SAXException
  {
    
  }
    
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
  {
    // q.size() before the add is the slot the element will take, so its index matches its
    // position.
    top = newElement(q, q.size(), top, mapping, uri, localName, qName, atts);
    // top has static type Element, so Document's Element overload runs and files the element under
    // its id attribute.
    q.add(top);
    push(top);
    mapping = null;
  }
  
  public Element newElement(Document d, int i, Element p, PrefixMapping m, String n, String l, String q, Attributes a)
  {
    return new Element(d, i, p, m, n, l, q, a);
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // For <a>x<b>y</b></a>: a takes slot 0, x slot 1, b slot 2 and y slot 3; closing b sets a's
    // followingSiblingIndex to 4.
    int fsi = top.followingSiblingIndex;
    top = pop();
    if(top != null)
    {
      // The parent now spans everything up to the end of the closed child.
      top.followingSiblingIndex = fsi;
    }
  }
  
  public void characters(char[] ch, int start, int len) throws SAXException
  {
    Characters c = new Characters(ch, start, len);
    q.add(c);
    top.followingSiblingIndex++;
  }
  
  public void ignorableWhitespace(char[] ch, int start, int len) throws SAXException
  {
    IgnorableWhitespace w = new IgnorableWhitespace(ch, start, len);
    q.add(w);
    top.followingSiblingIndex++;
  }
  
  public void processingInstruction(String target, String data) throws SAXException
  {
    ProcessingInstruction p = new ProcessingInstruction(target, data);
    q.add(p);
    // Processing instructions may occur outside the root element.
    if(top != null)
    {
      top.followingSiblingIndex++;
    }
  }
  
  public void skippedEntity(String name) throws SAXException
  {
    SkippedEntity s = new SkippedEntity(name);
    q.add(s);
    // Entities of the DTD are skipped before the root element.
    if(top != null)
    {
      top.followingSiblingIndex++;
    }
  }

}
