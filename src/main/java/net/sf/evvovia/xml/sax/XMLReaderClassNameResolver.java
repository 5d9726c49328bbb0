package net.sf.evvovia.xml.sax;

import java.net.URL;

/**
 * Lets the choice of SAX parser class depend on the location of the document.
 */
public interface XMLReaderClassNameResolver
{
  /**
   * Resolves the fully-qualified class name of the SAX parser class that should read an xml document
   * at the given url.
   * 
   * @param url the location of the xml document.
   * @return A fully-qualified class name, for example "org.apache.xerces.parsers.SAXParser".
   */
  public String getXMLReaderClassName(URL url);
}
