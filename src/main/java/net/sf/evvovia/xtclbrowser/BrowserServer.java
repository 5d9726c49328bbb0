package net.sf.evvovia.xtclbrowser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.sf.evvovia.xml.include.AdaptiveXIncludeFilter;
import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xtcl.Context;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Extended NanoHTTPD able to serve xinclude-d XML documents.
 *
 * To configure, intialize instance of BrowserServer
 * first with desired parameteres, y.g.:
 * <code>
 *&nbsp;&nbsp;public static void main( String[] args ){<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;ServerConfig config = new ServerConfig();<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;config.parseParams( args );<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;BrowserServer server = new BrowserServer( config.getPort() );<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;try {<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;server.init( config );<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;} catch (Exception e) {<br>
 *&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;e.printStackTrace();<br>
 *&nbsp;&nbsp;&nbsp;}<br>
 *}<br>
 * </code>
 *
 * @see NanoHTTPD
 */
public class BrowserServer extends NanoHTTPD
{
  /**
   * Configuration related values
   */
  public static class ServerConfig
  {
    private String[] args;
    private Options opts;
    /**
         * A port number.
         */
    private int port;
    /**
         * A root directory name.
         */
    private File root;

    /**
         * Initializes a configuration with default values.
         * (verbose=false, port=80, root=".", type-database="type-database.xml")
         */
    public ServerConfig()
    {
      // The defaults apply until parseParams or the setters replace them.
      port = 80;
      root = new File( "." );
      typeDatabaseFileName = "type-database.xml";
    }

    /** Type Database URI/filename */
    private String typeDatabaseFileName;
    /** URL mapping file name */
    private String dirMappingFileName = "mapping.properties";
    
    /** property file containing URI=>URI mapping */
    private Properties mapping = new Properties();

    private String xincludeNamespaceURI;
    /** Verbose or debug mode helps by debugging the server itself */
    private boolean verbose = false;

	/** Allow/disallow dislaying directory listing */
	private boolean allowDirListing = true;

    public int getPort()
    {
      return port;
    }

    public File getRoot()
    {
      return root;
    }

    public String getTypeDatabaseFileName()
    {
      return typeDatabaseFileName;
    }

    /**
         * Talk: is verbose ?
         */
    public boolean isVerbose()
    {
      return verbose;
    }

    /**
     * Tells whether file should be XML-transformed before serving
     */
    public boolean serveTransformed( String extension )
    {
      // Matches xml, fo, xsl and xsd case-insensitively; a null extension gives false.
      if ( extension != null 
      		&& ( extension.equalsIgnoreCase("xml")
      			|| extension.equalsIgnoreCase("fo") 
      			|| extension.equalsIgnoreCase("xsl")
      			|| extension.equalsIgnoreCase("xsd")
      			 ))
      {
        return true;
      }
      return false;
    }

    /**
     * Tells whether file should be served as plain-text
     */
    public boolean servePlain( String extension )
    {
      // Returns true only for the listed extensions, compared case-insensitively, and for a null
      // extension. Any other extension gives false.
      if ( extension != null
      		&& (
      			! ( 
      				extension.equalsIgnoreCase( "css" )
              || extension.equalsIgnoreCase( "java" )
              || extension.equalsIgnoreCase( "bat" ) 
              || extension.equalsIgnoreCase( "txt" ) 
              || extension.equalsIgnoreCase( "svg" ) 
              || extension.equalsIgnoreCase( "png" ) 
              || extension.equalsIgnoreCase( "gif" ) 
              || extension.equalsIgnoreCase( "properties") 
              || extension.equalsIgnoreCase( "log" ) 
              || extension.equalsIgnoreCase( "xhtml" ) 
              || extension.equalsIgnoreCase( "html" ) 
              ) )) { 
        return false;
      } else return true;
    }

	/** Allow displaying directory listing */
	public boolean allowDirListing() {
		return allowDirListing;
	}
    
    /** parse parameters and construct usage Option list */
    protected void parseParams( String[] args )
      throws ParseException
    {
      opts = new Options();

      // OptionBuilder keeps static state that create() consumes, so each option's calls must end
      // with create before the next option begins.
      OptionBuilder.hasArgs( 1 );
      OptionBuilder.withLongOpt( "xinclude-namespace-uri" );
      OptionBuilder.withDescription( "use the specified uri for xi:include elements (default 'http://evvovia.sf.net/ns/axi/1.0')" );
      OptionBuilder.withArgName( "xinclude-namespace-uri" );
      Option oAXINS = OptionBuilder.create( 'x' );

      OptionBuilder.hasArgs( 1 );
      OptionBuilder.withLongOpt( "type-database" );
      OptionBuilder.withDescription( "use the specified file as Type Database" );
      OptionBuilder.withArgName( "file" );
      Option oTdb = OptionBuilder.create( 'd' ); 

			OptionBuilder.hasArgs( 1 );
      OptionBuilder.withLongOpt( "root" );
      OptionBuilder.withDescription( "serve files under the root" );
      OptionBuilder.withArgName( "directory" );
      Option oRoot = OptionBuilder.create( 'r' );
      
			OptionBuilder.hasArgs( 1 );
      OptionBuilder.withLongOpt( "mapping" );
      OptionBuilder.withDescription( "URL mapping file name" );
      OptionBuilder.withArgName( "url_mapping_file" );
      Option oMappingFile = OptionBuilder.create( 'm' );

			OptionBuilder.hasArgs( 1 );
      OptionBuilder.withLongOpt( "port" );
      OptionBuilder.withDescription( "serve on the port" );
      OptionBuilder.withArgName( "num" );
      Option oPort = OptionBuilder.create( 'p' );

  		OptionBuilder.withLongOpt( "verbose" );
    	OptionBuilder.withDescription( "provide more detailed info on processing" );
    	Option oVerb = OptionBuilder.create( 'v' );
      
  		OptionBuilder.withLongOpt( "help" );
    	OptionBuilder.withDescription( "prints this help" );
    	Option oHelp = OptionBuilder.create( 'h' );

  		OptionBuilder.withLongOpt( "disable-dirlisting" );
    	OptionBuilder.withDescription( "disable directory listing" );
    	Option oAllow = OptionBuilder.create( 'n' );
    	
      opts = new Options();
      
      opts.addOption(oAXINS);
      opts.addOption(oRoot);
      opts.addOption(oMappingFile);
      opts.addOption(oPort);
      opts.addOption(oTdb);
      opts.addOption(oHelp);
      opts.addOption(oVerb);
      opts.addOption(oAllow);
     
      CommandLine cl = new PosixParser().parse( opts, args );
      
      
    	// -h prints usage but parsing continues.
    	if ( cl.hasOption('h') ) {
      	usage();
    	}//if
    	
	    verbose = cl.hasOption( 'v' );
	    
	    if ( cl.hasOption( 'n' ) ) { //disable directory listing
	    	allowDirListing = false;
	    }

	    if ( cl.hasOption( 'r' ) ) { //get root
	    	root = new File( cl.getOptionValue( 'r' ) );
	    }

	    if ( cl.hasOption( 'p' ) ) { //set port number
	    	// A non-numeric port throws NumberFormatException, which is not a ParseException.
	    	port = Integer.parseInt( cl.getOptionValue( 'p' ) );
	    }//if OPort
	    
	    if ( cl.hasOption( 'd' ) ) { //set type database name
	    	typeDatabaseFileName = cl.getOptionValue( 'd' );
      }//if

	    if ( cl.hasOption( 'm' ) ) { //set URL mapping file name
	    	dirMappingFileName = cl.getOptionValue( 'm' );
      }//if

	    try   // load URL mapping file
	    {
	      // Loaded after -m is applied, so -m selects the file. The default "mapping.properties"
	      // is relative to the working directory.
	      FileInputStream in = new FileInputStream(dirMappingFileName);
	      try {
	        mapping.load(in);
	      } finally {
	        in.close();
	      }
	      if ( verbose )
	      	System.out.println( "Using URL mapping file " + dirMappingFileName  );
	    } catch (IOException ioe)
	    {
	      // A missing mapping file is only reported, and startup continues without mappings.
	      System.out.println("Cannot load URL mapping file");
	      ioe.printStackTrace();
	    }//try        

	    if ( cl.hasOption( 'x' ) ) { //set xinclude namespace uri
	    	xincludeNamespaceURI = cl.getOptionValue( 'x' );
	    }//if

      args = cl.getArgs();
    }//parseParams

  	/**
     * @param port The port to set.
     */
    public void setPort( int port )
    {
      this.port = port;
    }

    /**
					 * @param root The root to set.
					 */
				  public void setRoot( File root )
				  {
				    this.root = root;
				  }

				  /**
					 * @param typeDatabaseName The typeDatabase to set.
					 */
				  public void setTypeDatabaseFileName( String typeDatabaseName )
				  {
				    this.typeDatabaseFileName = typeDatabaseName;
				  }

				  /**
					 * @param verbose The verbose to set.
					 */
				  public void setVerbose( boolean verbose )
				  {
				    this.verbose = verbose;
				  }

				/**
				 * This is just the usage information: how to use this program.
				 */
				protected void usage()
				{
				    HelpFormatter help = new HelpFormatter();
				    help.printHelp( "XTCL Browser Server, serves as HTTP 1.0 server providing access to filesystem, showing files under the specified root", opts);
				}

				/**
				 * @return Returns the xincludeNamespaceURI.
				 */
				public String getXincludeNamespaceURI()
				{
				    return xincludeNamespaceURI;
				}

				/**
				 * @param xincludeNamespaceURI The xincludeNamespaceURI to set.
				 */
				public void setXincludeNamespaceURI( String xincludeNamespaceURI )
				{
				  this.xincludeNamespaceURI = xincludeNamespaceURI;
				}

				/**
				 * Replaces the first matching mapping prefix of the URI, or returns null when none matches.
				 */
				public String resolveResourceURI( String resourceURI )
				{
					// Returns null when no key is a prefix, including when the mapping is empty
					// because the file failed to load.
					Enumeration pns = mapping.propertyNames();
          while( pns.hasMoreElements() ) { 
  	        String pn = (String) pns.nextElement();
  	        if ( resourceURI.startsWith( pn )) {
  	            // For example, with "docs/" = "/srv/docs/", the name "docs/a.xml" becomes
  	            // "/srv/docs/a.xml". Properties enumeration has no defined order, so when prefixes
  	            // overlap, the one that wins is not chosen by length.
  	            return mapping.getProperty(pn) + resourceURI.substring(pn.length());
  	          } //if
  	        }//while
	    return null;
	  }//resolveResourceURI

		/**
		 * @return Returns the dirMappingFileName.
		 */
		public String getDirMappingFileName() {
			return dirMappingFileName;
		}
		
		/**
		 * @param dirMappingFileName The dirMappingFileName to set.
		 */
		public void setDirMappingFileName(String dirMappingFileName) {
			this.dirMappingFileName = dirMappingFileName;
		}

  }//ServerConfig

  /**
   * BrowserServer & NanoHTTPD starts here
   * Server is started on port 80 if no port is specified on the terminal
   */
  public static void main( String[] argv )
    throws IOException
  {
    ServerConfig config = new ServerConfig();
    try
    {
      config.parseParams( argv );

      BrowserServer server = new BrowserServer( config.getPort() );
      try
      {
        server.init( config );
        System.out.println("BrowserServer listening on port " + config.getPort());
        System.out.println("Hit Enter to stop.");
        // main blocks here until a byte arrives on standard input. The "stopped" message is
        // printed only if that read throws.
        try
          { System.in.read(); }
        catch( Throwable t ) {
          System.out.println("BrowserServer stopped.");
        }
      }
      catch (Exception e)
      {
        System.out.println("Cannot config (and start) server");
        e.printStackTrace();
      }
    }
    catch ( ParseException pe )
    {
      pe.printStackTrace();
      config.usage();
    }
  }

	/**
   * Creates a server instance
   * @param port Listen port
   *
   */
  public BrowserServer(int port) throws IOException
  {
    super(port);
  }

  /**
   * Server configuration such as realpath/root, typedatabase filename etc.
   */
  private ServerConfig config;
  
  public ServerConfig getConfig() {
    return config;
  }

  /**
   * Processing context (like Servlet context)
   */
  private Context context;

  public Context getContext()
  {
    return context;
  }

  private TypeDatabaseImpl typeDatabase;
  
  public TypeDatabaseImpl getTypeDatabase() {
    return typeDatabase;
  }
  
  /**
   * Creates and initializes a SAX2-supporting parser
   *  
   * @see org.xml.sax.helpers.XMLReaderFactory#createXMLReader()
   * @see org.xml.sax.helpers.XMLReaderFactory#createXMLReader(java.lang.String)
   */
  protected XMLReader getXMLReader() throws SAXException {
    XMLReader parser = null;
    try {
      // Uses the SAX2 default reader and falls back to the named class only if no default can be
      // created.
      parser = XMLReaderFactory.createXMLReader();
    } catch (SAXException e) {
      parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
    }
    return parser; 
  }
  
  protected void init( ServerConfig config ) throws Exception 
	{
    // Config is stored first because serve reads getConfig().
    setConfig( config );
  	context = new Context();
    context.setRealPath( config.getRoot() );
    typeDatabase = new TypeDatabaseImpl();
    // The filter factory must be attached before the type database is parsed into.
    typeDatabase.setXTFilterFactory( context.getXTFilterFactory() );
    
    XMLReader reader = getXMLReader();
    reader.setContentHandler( typeDatabase );
    // The file name is used as a SAX system id. A parse or I/O failure propagates out of init, so
    // main reports that the server cannot be configured.
    reader.parse( config.getTypeDatabaseFileName() );
    
    if ( config.isVerbose() ) {
      System.out.println( "Serving files under root " + config.getRoot() );
      System.out.println( "Type database read from " + config.getTypeDatabaseFileName() );
    }//if
  }

  protected String serve( String inputFileName
  		, Properties header
  		, Properties params ) 
    throws Exception 
  {    
    AdaptiveXIncludeFilter axif = new AdaptiveXIncludeFilter( getXMLReader() );
    axif.setTypeDatabase( typeDatabase );
    if ( getConfig().getXincludeNamespaceURI() != null )
      axif.setXIncludeNamespace( getConfig().getXincludeNamespaceURI() );
    TransformerFactory tf = context.getTransformerFactory();
  	// The cast on the next line is only valid for a factory that reports the SAXSource feature.
  	if (!tf.getFeature(SAXSource.FEATURE)) {
      throw new TransformerException( "Not a SAXTransformerFactory" );  		
  	}//if
  	SAXTransformerFactory stf = (SAXTransformerFactory) tf;   
    // A handler created without a stylesheet performs the identity transform.
    TransformerHandler th = stf.newTransformerHandler();
    OutputStream os = new ByteArrayOutputStream();
    Result result = new StreamResult( os );
    axif.setContentHandler( th );
    // Registering the handler as lexical handler forwards comments, CDATA and DTD events as well
    // as content.
    axif.setProperty( AdaptiveXIncludeFilter.LEXICAL_HANDLER, th );
    // The result must be set before parsing starts, because the handler writes into it as events
    // arrive.
    th.setResult(result);
    // The XHTML doctype is a default only, set before the request parameters: a target-...
    // parameter of the request overrides it.
    String pName = "target-doctype-public";
    if ( ! params.containsKey( pName ) )
    	axif.setParameter( pName, "-//W3C//DTD XHTML 1.0 Transitional//EN" );
    Enumeration en = params.keys();
    while ( en.hasMoreElements() ) 
		{
    	pName = ( String ) en.nextElement();
    	String pValue = params.getProperty( pName );
    	axif.setParameter( pName, pValue );
		}//while

    File servedFile = context.getFile( inputFileName );
  	// Zero is never read unless verbose is on, in which case it is overwritten.
  	long startTime = 0;
    if ( getConfig().isVerbose() )
		{
    	System.out.print( "Serving file " + servedFile + " ... " );
			startTime = System.currentTimeMillis();
		}//if
    
    axif.parse( servedFile.toString() );
    
    if ( getConfig().isVerbose() )
   	System.out.println( "done in " + ( System.currentTimeMillis() - startTime ) + " ms.");
   
	  // Bytes are decoded with the platform default charset.
	  return os.toString();
  }//serve

  /**
   * Serves files with request-specific configuration/params,
   * specific root FS, DTD URL etc.
   * We override serve( uri... ) to gain control
   *
   * @param    uri              Percent-decoded URI without parameters, for example "/index.cgi"
   * @param    parms           Parsed, percent decoded parameters from URI and from POST data.
   * @param    header           Header entries, percent decoded
   * @return                    HTTP response, see class Response for details
   */
  public NanoHTTPD.Response serve( String uri, String method, Properties header, Properties parms )
  {
    debug( method + " '" + uri + "' " );

    // The check runs on the raw request URI before any mapping is applied. Mapped targets come
    // from the mapping file and are not checked here.
    if ( hasParentSegment( uri ) )
    {
      return new Response( "403 Forbidden", "text/plain", "Forbidden: " + uri );
    }

    // Assumes uri starts with '/'. An empty uri makes substring(1) throw.
    String inputFileName = uri.substring( 1 );
   	String extension = null;
    Response response;
    String msg = null;
		ServerConfig config = getConfig();
		// Mapping keys are matched against the name without its leading slash. For example, key
		// "docs/" matches a request for "/docs/a.xml".
		String resolvedInputFileName = config.resolveResourceURI( inputFileName );
    if ( resolvedInputFileName != null )
    	inputFileName = resolvedInputFileName;
    // The last dot is searched in the whole path, so "dir.v2/readme" yields the extension
    // "v2/readme".
    int lastDot = inputFileName.lastIndexOf( "." );
    if ( lastDot >= 0 ) {
    	extension = inputFileName.substring( lastDot + 1 );
    }//if

    // Unmapped names are resolved against the context real path, while mapped names are used as
    // given. A directory clears the extension; a null extension fails serveTransformed and passes
    // servePlain, so directories reach serveFile.
    if ( resolvedInputFileName == null )
    {
	    if ( (new File( context.getRealPath(), inputFileName)).isDirectory() ) {
	    	extension = null;
	    } //if
    }
    else if ( (new File( resolvedInputFileName )).isDirectory() )
    {
      extension = null;
    }

    // serveTransformed is tested first because servePlain also returns true for xml, fo, xsl and
    // xsd.
    if ( config.serveTransformed( extension ) )
   	{
	    try
	    {
	      msg = serve( inputFileName, header, parms );
	    	response = new Response( "200 OK", "text/html", msg );
	    	return response;   	
			} catch (Exception e) {
				e.printStackTrace();
				// getMessage() may be null, and that null becomes the response body.
				response = new Response( "500 Internal Server Error", "text/plain", e.getMessage() );       
			}
		}
  	else if ( config.servePlain( extension ) )
   	{
   		if ( resolvedInputFileName == null ) {
        return serveFile( uri, header, context.getRealPath(), config.allowDirListing(), uri );
      } else {
      	// A mapped name gets its leading slash restored and no root directory is passed; the
      	// original URI goes along as the last argument.
      	return serveFile( "/" + inputFileName, header, null, config.allowDirListing(), uri );
      }
  	} 
		else // serve as text
    {
      msg = 
          "served by BrowserServer\n"
          + "root=" + config.getRoot() + "\n"
          + "type-database=" + config.getTypeDatabaseFileName() + "\n"
          + "verbose=" + config.isVerbose() + "\n"
          + "inputFileName=" + inputFileName + "\n"
          + "port=" + config.getPort();
        
        response = new Response( "200 OK", "text/plain", msg );
      }
    return response;
  }

  /**
   * Tells whether the path contains a ".." segment
   */
  private static boolean hasParentSegment( String path )
  {
    // Splits on both '/' and '\' so either separator counts. Only a segment that is exactly ".."
    // matches: "a/../b" is rejected, but "a/..b" is not.
    String[] segments = path.split( "[/\\\\]" );
    for ( int i = 0; i < segments.length; i++ )
    {
      if ( "..".equals( segments[i] ) )
        return true;
    }
    return false;
  }

  public void setConfig(ServerConfig config) {
    this.config = config;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setTypeDatabase(TypeDatabaseImpl typeDatabase) {
    this.typeDatabase = typeDatabase;
  }
  
}//class BrowserServer
