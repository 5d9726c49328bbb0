package net.sf.evvovia.xml.tree;

import java.util.Arrays;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A text event, copied out of the parser's array, which the parser reuses.
 */
public class Characters extends Node
{
  protected int start;
  protected int len;
  protected char[] chars;
  
  public Characters(char[] ch, int start, int len)
  {
    this.chars = Arrays.copyOfRange(ch, start, start + len);
    this.start = 0;
    this.len = len;
  }
  
  public int send(ContentHandler dh) throws SAXException
  {
    dh.characters(chars, start, len);
    // Text takes one slot in the document list.
    return 1;
  }
  
  public String toString()
  {
    return "characters=" + new String(chars, start, len);
  }
  
}
