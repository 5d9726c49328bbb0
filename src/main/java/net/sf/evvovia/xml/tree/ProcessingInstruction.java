/*
 * Stores one processing instruction and replays it as a single SAX event that takes one slot of
 * the document's node list.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ProcessingInstruction extends Node
{
  protected String target;
  protected String data;
  
  public ProcessingInstruction(String target, String data)
  {
    this.target = target;
    this.data = data;
  }
  
  public int send(ContentHandler dh) throws SAXException
  {
    dh.processingInstruction(target, data);
    return 1;
  }
}
