/*
 * Keeps a copied run of ignorable whitespace and replays it through ignorableWhitespace rather
 * than characters, so a receiving handler can still tell it apart from text.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Same slice as Characters, but replayed through ignorableWhitespace instead.
 */
public class IgnorableWhitespace extends Characters
{
  
  public IgnorableWhitespace(char[] ch, int start, int len)
  {
    super(ch, start, len);
  }
  
  public int send(ContentHandler dh) throws SAXException
  {
    dh.ignorableWhitespace(chars, start, len);
    // One slot, matching the single increment TreeBuilder makes to the enclosing element's span
    // when it adds this node.
    return 1;
  }
  
  public String toString()
  {
    return "ignorable-whitespace=" + new String(chars, start, len);
  }
}
