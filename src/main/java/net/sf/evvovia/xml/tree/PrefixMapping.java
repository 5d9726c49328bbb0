package net.sf.evvovia.xml.tree;

/**
 * Chain of the prefix declarations made on one element, newest first. previous is null at that
 * element's first declaration.
 */
public class PrefixMapping
{
  public String prefix;
  public String uri;
  public PrefixMapping previous;
  
  public PrefixMapping(PrefixMapping previous, String prefix, String uri)
  {
    this.previous = previous;
    this.prefix = prefix;
    this.uri = uri;
  }
  
  /**
   * Return the prefix that is mapped to the given uri.
   * 
   * @param uri
   * @return The prefix, or null if none is mapped to uri.
   */
  public String getPrefixForURI(String uri)
  {
    // When one uri is mapped twice, the newest declaration wins. Ancestors' chains are searched by
    // Element, not here.
    if(this.uri.equals(uri))
    {
      return prefix;
    }
    else
    {
      if(previous == null)
      {
        return null;
      }
      else
      {
        return previous.getPrefixForURI(uri);
      }
    }
  }
  
  public String getURIForPrefix(String prefix)
  {
    if(this.prefix.equals(prefix))
    {
      return uri;
    }
    else
    {
      if(previous == null)
      {
        return null;
      }
      else
      {
        return previous.getURIForPrefix(prefix);
      }
    }
  }
  
  public String toString()
  {
    return prefix + "=" + uri + (previous == null ? "" : ", previous: " + previous);
  }
}
