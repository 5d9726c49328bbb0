package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * An entry in Document's flat list. Leaf nodes return 1 from send; an Element returns its own slot
 * plus its content's.
 */
public abstract class Node
{
  
  /**
   * Sending a node means invoking the methods of the provided ContentHandler
   * in such a way that the content of the node is sent to the ContentHandler.
   * 
   * @param dh Will receive content as SAX events.
   * @return number of slots that the node occupies in the document's node list.
   * 
   * @throws SAXException SAX exception
   */
  public abstract int send(ContentHandler dh) throws SAXException;
  
}
