package net.sf.evvovia.xml.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Flat list of nodes in document order. Elements with an "id" attribute are also indexed by id.
 */
public class Document
{
  
  public static final String ID_NAMESPACE = "";
  public static final String ID_LOCALNAME = "id";
  public static final String ID_QNAME = "id";
  public static final String ID_TYPE = "CDATA";
  
  /**
   * Static, so the counters are shared by all Document instances. They are keyed by the id first
   * passed to nextId.
   */
  protected static Map nextIds = new HashMap();
  
  protected List q;
  protected Map index;
  protected Set duplicateIds;
  
  public Document()
  {
    q = new ArrayList();
    index = new HashMap();
    duplicateIds = new HashSet();
  }
  
  public static String extractId(Element e)
  {
    return extractId(e.getAttributes());
  }
  
  public static String extractId(Attributes a)
  {
    // Only an unqualified "id" attribute (empty namespace) counts.
    return a.getValue(ID_NAMESPACE, ID_LOCALNAME);
  }
  
  public void add(Node n)
  {
    q.add(n);
  }
  
  public Node get(int i)
  {
    return (Node) q.get(i);
  }
  
  public int size()
  {
    return q.size();
  }
  
  public void add(Element e)
  {
    String id = extractId(e);
    if(id != null)
    {
      // Check for duplicate IDs!
      if(index.containsKey(id))
      {
        // The first element with a given id stays in the index. Later ones are only recorded as
        // duplicates.
        duplicateIds.add(id);
      }
      else
      {
         index.put(id, e);
      }
      
    }
    
    // Every element is listed, duplicate id or not, so list positions stay equal to Element.index.
    q.add(e);
  }
  
  /**
   * Ask for next id to use. The first call for a given id derives the next id from id itself;
   * later calls derive it from the id returned by the previous call for the same id.
   * 
   * @param id
   * @return The next id.
   */
  public static String nextId(String id)
  {
    // Example: nextId("a") gives "a.1", then "a.2". nextId("a.5") gives "a.6".
    String nextId = null;
    String lastNextId = (String) nextIds.get(id);
    
    if(lastNextId == null)
    {
      nextId = makeNextId(id);
    }
    else
    {
      nextId = makeNextId(lastNextId);
    }
    
    nextIds.put(id, nextId);
    return nextId;
  }
  
  /**
   * If the part of id after its last "." is a number, add one to that number and return id with the
   * modified number instead of its last number. Otherwise return id with ".1" appended.
   * 
   * @param id
   * @return The next id.
   */
  public static String makeNextId(String id)
  {
    // Examples: "sec" gives "sec.1", "sec.3" gives "sec.4", and "sec.x" gives "sec.x.1".
    int lastDot = id.lastIndexOf('.');
    
    if(lastDot == -1)
    {
      return id + ".1";
    }
    
    try
    {
      String b = id.substring(0, lastDot + 1);
      String n = id.substring(lastDot + 1);
      // An empty last part ("a." gives "a..1") or one too large for int takes the exception path.
      int i = Integer.parseInt(n);
      ++i;
      return b + i;
    }
    catch(NumberFormatException nfe)
    {
      // Last part is not a number: start a new level.
      return id + ".1";
    }
  }
  
  public Element findElement(String id)
  {
    return (Element) index.get(id);
  }
  
  /**
   * For debugging purposes.
   * Dump document to System.out.
   *
   */
  public void dump()
  {
    for(int i = 0; i < q.size(); i++)
    {
      System.out.println(get(i));
    }
  }
  
  public void dump(Attributes a)
  {
    for(int i = 0; i < a.getLength(); i++)
    {
      System.out.println("attribute: {" + a.getURI(i) + "}" + a.getLocalName(i) + "=" + a.getValue(i));
    }
    
  }
}
