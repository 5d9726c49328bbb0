package net.sf.evvovia.xml;

/**
 * This class provides a stream that lets you "push back" an unlimited number of characters.
 * 
 */
public class CharReader
{
  /**
   * Index to next character in src.
   */
  private int index;
  private int len;
  private String src;
  private boolean eof = false;

  /**
   * The reading position starts at 0, so the first next() returns the first character of s.
   */
  public CharReader(String s)
  {
    src = s;
    len = s.length();
  }

  /**
   * <p>Get next char in stream.</p>
   * <p>The char is taken from the string at position index. index is then increased.</p>
   * 
   * @return Next char in stream.
   */
  public char next()
  {
    char c;
    // At the end, (char) 0 is returned and eof is set. Callers must check eof() to tell this apart
    // from a real '\0' in the string.
    if(index < len) // if still characters in source string (len-1 is index of last character in source string).
    {
      eof = false;
      c = src.charAt(index++); // assign character at position index of src. Then increase index.
    }
    else
    {
      eof = true;
      c = (char) 0;
    }
    return c;
  }
  
  /**
   * Get character at current position. Index is not modified.
   * 
   * @return Character at current position.
   */
  public char at() { return at(index);  }

  /**
   * Get character at position i.
   * 
   * @param i position.
   * @return Character at position i.
   */
  public char at(int i)
  {
    char c;
    // Positions at or past len give (char) 0 rather than an exception.
    if(i < len)
    {
      c = src.charAt(i); // assign character at position i of src.
    }
    else
    {
      c = (char) 0;
    }
    return c;
  } 
  
  
  public boolean eof() { return eof; }
  
  /**
   * <p>Get next character in stream that is not a whitespace character.<p>
   * <p>If c is not a whitespace, return c.</p>
   * <p>If c is a whitespace, return first non-whitespace character following
   * c in character stream.</p>
   * <p>If no other non-whitespace character reached before eof, return '\0' character.</p>
   * 
   * @param c character that has previously been read.
   */
  public char nextNonspace(char c)
  {
    // Stops when next() runs past the end, and then returns (char) 0. If eof is already set on
    // entry, c comes back unchanged even if it is whitespace.
    while(!eof() && Character.isWhitespace(c))
    {
      c = next();
    }
    return c;
  }
  
  /**
   * <p>Get position of current character.</p>
   * <p>After a call to next(), index() returns the position of the next character.<br>
   * Use index()-1 if you need the position of the current character.</p>
   * <p>Character at position i in src can be obtained by src.charAt(i).</p>
   * 
   * @return  Position of current character.
   */
  public int index() { return index; }
  
  /**
   * Push back the previously read character (decrease "index").
   * @return Character at current position - after decreasing index.
   */
  public char pushback() { index--; return at(); }
  
  /**
   * Indices are positions in src, as returned by index(). For example, call index() before and
   * after reading a token to cut it out.
   */
  public String substring(int a, int b) { return src.substring(a, b); }
}
