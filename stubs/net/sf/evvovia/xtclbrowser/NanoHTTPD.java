/*
 * Stand-in: a small HTTP/1.0 server written for BrowserServer, its one
 * caller. It is not the original NanoHTTPD; it has only what BrowserServer
 * uses.
 */
package net.sf.evvovia.xtclbrowser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Properties;

/**
 * Listens on a port in a daemon thread and answers each request with the
 * Response of serve(uri, method, header, parms).
 */
public class NanoHTTPD
{
  /**
   * A status line such as "200 OK", a MIME type and the data to send.
   */
  public class Response
  {
    public String status;
    public String mimeType;
    public InputStream data;

    public Response( String status, String mimeType, InputStream data )
    {
      this.status = status;
      this.mimeType = mimeType;
      this.data = data;
    }

    /**
     * Sends text (null as empty text) in UTF-8.
     */
    public Response( String status, String mimeType, String text )
    {
      this( status, mimeType + "; charset=UTF-8",
            new ByteArrayInputStream( bytes( text == null ? "" : text ) ) );
    }
  }

  protected final ServerSocket serverSocket;

  public NanoHTTPD( int port ) throws IOException
  {
    serverSocket = new ServerSocket( port );
    Thread t = new Thread( "NanoHTTPD:" + port )
    {
      public void run()
      {
        try
        {
          while ( true )
            handle( serverSocket.accept() );
        }
        catch ( IOException ioe ) { debug( "stopped: " + ioe ); }
      }
    };
    t.setDaemon( true );
    t.start();
  }

  /**
   * Answers each request with a plain text echo; BrowserServer overrides it.
   */
  public Response serve( String uri, String method, Properties header, Properties parms )
  {
    // In this stub the default serve echoes the method and URI as text, whereas NanoHTTPD's own
    // serve prints the request and serves files from the current directory.
    return new Response( "200 OK", "text/plain", method + " " + uri );
  }

  public void debug( String message )
  {
    System.err.println( "NanoHTTPD: " + message );
  }

  protected void handle( final Socket socket )
  {
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), "ISO-8859-1" ) );
          String[] request = String.valueOf( in.readLine() ).split( " " );
          Properties header = new Properties();
          for ( String line = in.readLine(); line != null && line.length() > 0; line = in.readLine() )
          {
            int colon = line.indexOf( ':' );
            if ( colon > 0 )
              header.put( line.substring( 0, colon ).trim().toLowerCase(), line.substring( colon + 1 ).trim() );
          }
          Response r;
          if ( request.length < 2 || !request[1].startsWith( "/" ) )
            r = new Response( "400 Bad Request", "text/plain", "Bad request" );
          else
          {
            String uri = request[1];
            Properties parms = new Properties();
            int q = uri.indexOf( '?' );
            if ( q >= 0 )
            {
              String[] pairs = uri.substring( q + 1 ).split( "&" );
              for ( int i = 0; i < pairs.length; i++ )
              {
                int eq = pairs[i].indexOf( '=' );
                if ( eq > 0 )
                  parms.put( decode( pairs[i].substring( 0, eq ) ), decode( pairs[i].substring( eq + 1 ) ) );
              }
              uri = uri.substring( 0, q );
            }
            r = serve( decode( uri ), request[0], header, parms );
          }
          send( socket.getOutputStream(), r );
        }
        catch ( Exception e ) { debug( "request failed: " + e ); }
        finally
        {
          try { socket.close(); } catch ( IOException ioe ) { }
        }
      }
    };
    t.setDaemon( true );
    t.start();
  }

  protected void send( OutputStream out, Response r ) throws IOException
  {
    out.write( bytes( "HTTP/1.0 " + r.status + "\r\nContent-Type: " + r.mimeType
                      + "\r\nConnection: close\r\n\r\n" ) );
    byte[] buf = new byte[8192];
    int n;
    while ( ( n = r.data.read( buf ) ) > 0 )
      out.write( buf, 0, n );
    r.data.close();
    out.flush();
  }

  /**
   * Serves the file or directory uri names under root (with root null, uri
   * without its leading '/' is the file name itself). A directory is listed
   * with links relative to originalUri, or forbidden without
   * allowDirListing.
   */
  public Response serveFile( String uri, Properties header, File root, boolean allowDirListing, String originalUri )
  {
    File f = root == null ? new File( uri.substring( 1 ) ) : new File( root, uri );
    if ( !f.exists() )
      return new Response( "404 Not Found", "text/plain", "Not found: " + originalUri );
    if ( f.isDirectory() )
    {
      if ( !allowDirListing )
        return new Response( "403 Forbidden", "text/plain", "No directory listing: " + originalUri );
      // This stub lists a directory at once, whereas NanoHTTPD's serveFile first serves an
      // index.html or index.htm found in the directory.
      String base = originalUri.endsWith( "/" ) ? originalUri : originalUri + "/";
      String[] names = f.list();
      Arrays.sort( names );
      StringBuffer html = new StringBuffer( "<html><body><h1>" + originalUri + "</h1><ul>\n" );
      for ( int i = 0; i < names.length; i++ )
      {
        String slash = new File( f, names[i] ).isDirectory() ? "/" : "";
        html.append( "<li><a href=\"" + base + names[i] + slash + "\">" + names[i] + slash + "</a></li>\n" );
      }
      return new Response( "200 OK", "text/html", html.append( "</ul></body></html>" ).toString() );
    }
    try
    {
      return new Response( "200 OK", mimeType( f.getName() ), new FileInputStream( f ) );
    }
    catch ( IOException ioe )
    {
      return new Response( "403 Forbidden", "text/plain", "Cannot read: " + originalUri );
    }
  }

  protected static String mimeType( String name )
  {
    String ext = name.substring( name.lastIndexOf( '.' ) + 1 ).toLowerCase();
    String[] types = {
      "html", "text/html", "htm", "text/html", "xhtml", "application/xhtml+xml",
      "xml", "text/xml", "css", "text/css", "txt", "text/plain", "java", "text/plain",
      "properties", "text/plain", "log", "text/plain", "bat", "text/plain",
      "png", "image/png", "gif", "image/gif", "jpg", "image/jpeg", "svg", "image/svg+xml" };
    for ( int i = 0; i < types.length; i += 2 )
      if ( types[i].equals( ext ) )
        return types[i + 1];
    return "application/octet-stream";
  }

  protected static String decode( String s )
  {
    try { return URLDecoder.decode( s, "UTF-8" ); }
    catch ( UnsupportedEncodingException e ) { return s; }
  }

  protected static byte[] bytes( String s )
  {
    try { return s.getBytes( "UTF-8" ); }
    catch ( UnsupportedEncodingException e ) { return s.getBytes(); }
  }
}
