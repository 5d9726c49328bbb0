/*
 * Command-line driver that loads a type database from an XML file, then parses an input document
 * through an AdaptiveXIncludeFilter and writes the events through a TransformerHandler to a file
 * or to standard output. main fills the settings from options and arguments, then calls
 * readTypeDatabase before include, because include gives the loaded database to the filter and
 * resolves the target type string through it. The shared Context locates the input and output
 * files and supplies both the transformer factory and the filter factory given to the type
 * database.
 */
package net.sf.evvovia.xml.include;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xtcl.Context;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A main class which uses all the classes related to AdaptiveXInclude and opens
 * a single process interface.
 * 
 */
public class AdaptiveXIncluder {
  private boolean verbose;
  private String xIncludeNamespace;
  private String tdFileName; 
  private String inputFileName;
  private String outputFileName; 
  private String targetType;
  /**
   * Null until readTypeDatabase or clearTypeDatabase runs, or setTypeDatabase is called.
   */
  private TypeDatabaseImpl typeDatabase;
  private Context context = new Context();
  /**
   * Set by include; setXIncludeNamespace forwards to it once it exists.
   */
  private AdaptiveXIncludeFilter axif;
  private SAXTransformerFactory stf;
  public AdaptiveXIncluder() throws TransformerConfigurationException, ParserConfigurationException, IOException, InstantiationException, IllegalAccessException, ClassNotFoundException {
  }
  
  
  public static void main(String[] args) throws Exception {
    // Used when no -d option is given.
    String tdFileName = "type-database.xml"; // the default name
    Option oAXINS;
    Option oTdb;
    Option oTarget;
    Option oVerb;
    
    // OptionBuilder keeps its settings in static state, so each option's calls must run in
    // sequence and end with create before the next option is started.
    OptionBuilder.hasArgs(1);
    OptionBuilder.withLongOpt("xinclude-namespace-uri");
    OptionBuilder.withDescription("use the specified uri for xi:include elements (default 'http://evvovia.sf.net/ns/axi/1.0')");
    OptionBuilder.withArgName("xinclude-namespace-uri");
    oAXINS = OptionBuilder.create('n');
    OptionBuilder.hasArgs(1);
    OptionBuilder.withLongOpt("type-database");
    OptionBuilder.withDescription("use the specified file as Type Database");
    OptionBuilder.withArgName("file");
    oTdb = OptionBuilder.create('d');

    OptionBuilder.hasArgs(1);
    OptionBuilder.withLongOpt("target");
    OptionBuilder.withDescription("specify target schema and type");
    OptionBuilder.withArgName("schema:type");
    oTarget = OptionBuilder.create('t');
    
    // No hasArgs call here, so -v is a plain flag read only with hasOption.
    OptionBuilder.withLongOpt("verbose");
    OptionBuilder.withDescription("provide more detailed info on processing");
    oVerb = OptionBuilder.create('v');
    
    Options opts = new Options();
    opts.addOption(oAXINS);
    opts.addOption(oTdb);
    opts.addOption(oTarget);
    opts.addOption(oVerb);
    
    PosixParser pp = new PosixParser();
    CommandLine cl = pp.parse(opts,args);
    AdaptiveXIncluder axi = new AdaptiveXIncluder();
    try {
      // gets the name of the file to be processed
      axi.setInputFileName(cl.getArgs()[0]);
    } catch(ArrayIndexOutOfBoundsException aiob) {
      // complain
      new HelpFormatter().printHelp("java net.sf.evvovia.xml.include.AdaptiveXIncluder [options] infile [outfile]\nAdaptive XML Includer, the axi:include references in infile are processes using the Type Database", opts);
      // Without an input file only the usage text is printed; nothing is read or written.
      return;
    }
    
    // gets the output file name if any
    if (cl.getArgs().length>1) {
      // A third or later positional argument is ignored.
      axi.setOutputFileName(cl.getArgs()[1]);
    }
    axi.setVerbose(cl.hasOption('v'));
    axi.setTypeDatabaseFileName((cl.hasOption('d')?cl.getOptionValue('d'):tdFileName));
    if (cl.hasOption('t'))
      axi.setTargetType(cl.getOptionValue('t'));
    if (cl.hasOption('n'))
      axi.setXIncludeNamespace(cl.getOptionValue('n'));
    
    // Must run before include, since include passes the database to the filter and the filter
    // resolves the target type string against it.
    axi.readTypeDatabase();
    axi.include();
    
    
  }
  
  public void clearTypeDatabase() {
    // Each call replaces the database, so entries from an earlier read are dropped, not merged.
    typeDatabase = new TypeDatabaseImpl();
    typeDatabase.setXTFilterFactory(context.getXTFilterFactory());
  }
  
  
  public void readTypeDatabase() throws IOException, SAXException {
    clearTypeDatabase();
    XMLReader reader = getXMLReader();
    reader.setContentHandler(typeDatabase);
    // The file name goes to the parser as a system id exactly as given, unlike the input and
    // output files, which are located through the context.
    reader.parse(this.tdFileName);
  }
  
  
  public void include() throws IOException, TransformerException, TransformerConfigurationException, ParserConfigurationException, SAXException {
    axif = new AdaptiveXIncludeFilter(getXMLReader());
    axif.setTypeDatabase(typeDatabase);
    if (xIncludeNamespace != null)
      axif.setXIncludeNamespace(xIncludeNamespace);
    // A string such as "schema:type", resolved by the filter against the database set just above.
    if (targetType != null)
      axif.setTargetType(targetType);
    TransformerFactory tf = context.getTransformerFactory();
    // The cast below is done only when the factory reports SAXSource support.
    if (!tf.getFeature(SAXSource.FEATURE)) {
      throw new TransformerException("Not a SAXTransformerFactory");
    }
    stf = (SAXTransformerFactory)tf;
    Result result = getResult();
    // A handler created without a stylesheet copies the events it receives unchanged, so the
    // output is exactly what the filter emits.
    TransformerHandler th = stf.newTransformerHandler();
    // connecting filter to transformer
    axif.setContentHandler(th);
    // The handler is also registered as lexical handler, so lexical events can reach the output as
    // well as content events.
    axif.setProperty(AdaptiveXIncludeFilter.LEXICAL_HANDLER,
                     th);
    // connecting transformer to result
    th.setResult(result);
    if (verbose) {
      // message() writes to standard error, so the result alone goes to standard output.
      String msg = "'" + inputFileName + "' -> ";
      if (outputFileName == null) {
        msg+="standard output";
      } else {
        msg+="'"+outputFileName+"'";
      }
      message(msg);
      if (axif.getTargetType() != null) {
        // Printed as typeType:identification, for example xsd:doc.
        String tt = axif.getTargetType().getTypeType() + ":" + axif.getTargetType().getIdentification();
        message("target type=" + tt);
      }
    }
    axif.parse(this.context.getFile(this.inputFileName).toString());
  }
  
  protected Result getResult() throws IOException {
    return (outputFileName == null?new StreamResult(System.out):new StreamResult(context.getFile(outputFileName)));
  }
  protected XMLReader getXMLReader() throws SAXException {
      XMLReader parser = null;
      try {
          // If the default SAX reader cannot be created, a reader is requested by a fixed class
          // name; if that also fails, its SAXException propagates to the caller.
          parser = XMLReaderFactory.createXMLReader();
      } catch(SAXException e) {
          parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
      }
      return parser;
  }

  public void setInputFileName(String ifn) {
    this.inputFileName = ifn;
  }
  public void setOutputFileName(String ofn) {
    this.outputFileName = ofn;
  }
  public void setVerbose(boolean v) {
    this.verbose = v;
  }
  
  public void setTypeDatabaseFileName(String tdfn) {
    this.tdFileName = tdfn;
  }
  
  public void setXIncludeNamespace(String includeNamespace) {
    this.xIncludeNamespace = includeNamespace;
    if (axif != null)
      axif.setXIncludeNamespace(includeNamespace);
  }
  
  public Context getContext() {
    return context;
  }


  public void setContext(Context context) {
    this.context = context;
  }


  public void setTargetType(String targetType) {
    this.targetType = targetType;
  }

  protected void message(String m) {
    System.err.println(m);
  }
  
  public String getInputFileName() {
    return inputFileName;
  }


  public String getOutputFileName() {
    return outputFileName;
  }


  public String getTypeDatabaseFileName() {
    return tdFileName;
  }

  public String getTargetType() {
    return targetType;
  }


  public boolean isVerbose() {
    return verbose;
  }

  public String getXIncludeNamespace() {
    return xIncludeNamespace;
  }

  public TypeDatabaseImpl getTypeDatabase() {
    return typeDatabase;
  }


  public void setTypeDatabase(TypeDatabaseImpl typeDatabase) {
    this.typeDatabase = typeDatabase;
  }

}
