package net.sf.evvovia.xml.sax;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * The base of XMLReaders that read something other than XML and report it
 * as SAX events to the content handler. Subclasses implement
 * parse(InputSource) and setParameter.
 */
public abstract class AbstractXMLReader implements XMLReader, Parametrized
{
  public static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

  protected ContentHandler contentHandler;
  protected DTDHandler dtdHandler;
  protected EntityResolver entityResolver;
  protected ErrorHandler errorHandler;
  protected Map features = new HashMap();
  protected Object lexicalHandler;

  /**
   * Returns a reader for the character stream of input, else for its byte
   * stream (in its encoding, by default UTF-8), else for its system id (a URL
   * or a file name).
   */
  protected BufferedReader getBufferedReader(InputSource input) throws IOException
  {
    if(input.getCharacterStream() != null)
    {
      return new BufferedReader(input.getCharacterStream());
    }
    String encoding = input.getEncoding() == null ? "UTF-8" : input.getEncoding();
    if(input.getByteStream() != null)
    {
      return new BufferedReader(new InputStreamReader(input.getByteStream(), encoding));
    }
    URL url;
    try
    {
      url = new URL(input.getSystemId());
    }
    catch(MalformedURLException e)
    {
      url = new File(input.getSystemId()).toURI().toURL();
    }
    return new BufferedReader(new InputStreamReader(url.openStream(), encoding));
  }

  public void parse(String systemId) throws IOException, SAXException
  {
    parse(new InputSource(systemId));
  }

  public boolean getFeature(String name)
  {
    return Boolean.TRUE.equals(features.get(name));
  }

  public void setFeature(String name, boolean value)
  {
    features.put(name, Boolean.valueOf(value));
  }

  public Object getProperty(String name) throws SAXNotRecognizedException
  {
    if(LEXICAL_HANDLER.equals(name))
    {
      return lexicalHandler;
    }
    throw new SAXNotRecognizedException(name);
  }

  /**
   * Takes a lexical handler, to which this reader sends no events.
   */
  public void setProperty(String name, Object value) throws SAXNotRecognizedException
  {
    if(!LEXICAL_HANDLER.equals(name))
    {
      throw new SAXNotRecognizedException(name);
    }
    lexicalHandler = value;
  }

  public void setEntityResolver(EntityResolver resolver) { entityResolver = resolver; }

  public EntityResolver getEntityResolver() { return entityResolver; }

  public void setDTDHandler(DTDHandler handler) { dtdHandler = handler; }

  public DTDHandler getDTDHandler() { return dtdHandler; }

  public void setContentHandler(ContentHandler handler) { contentHandler = handler; }

  public ContentHandler getContentHandler() { return contentHandler; }

  public void setErrorHandler(ErrorHandler handler) { errorHandler = handler; }

  public ErrorHandler getErrorHandler() { return errorHandler; }
}
