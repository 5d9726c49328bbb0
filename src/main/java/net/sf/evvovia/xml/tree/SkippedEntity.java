/*
 * Records the name of an entity the parser skipped and replays it as one skippedEntity event in
 * one slot.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SkippedEntity extends Node
{
  
  protected String name;
  
  public SkippedEntity(String name)
  {
    this.name = name;
  }
  
  public int send(ContentHandler dh) throws SAXException
  {
    dh.skippedEntity(name);
    return 1;
  }
  
}
