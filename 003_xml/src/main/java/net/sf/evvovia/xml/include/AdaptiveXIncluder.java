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
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Command-line tool: loads a type database, then resolves the adaptive include references of one
 * input file.
 */
public class AdaptiveXIncluder {
	private boolean verbose;

	private String tdFileName;

	private String inputFileName;

	private String outputFileName;

	private TypeDatabaseImpl tdb;

	private Context context;

	private AdaptiveXIncludeFilter axif;

	private SAXTransformerFactory stf;

	public AdaptiveXIncluder() throws TransformerConfigurationException,
			ParserConfigurationException, IOException, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		context = new Context();
	}

	public static void main( String args []) throws Exception {
		String tdFileName = "type-database.xml";

		Option oTdb;
		{
			// OptionBuilder keeps static state that create() consumes, so one option's builder
			// calls must stay together just before its create().
			OptionBuilder.hasArgs( 1);
			OptionBuilder.withLongOpt("type-database");
			OptionBuilder.withDescription("use the specified file as Type Database");
			OptionBuilder.withArgName("file");
			oTdb = OptionBuilder.create( 'd');
		}

		Option oVerb;
		{
			OptionBuilder.withLongOpt("verbose");
			OptionBuilder.withDescription("provide more detailed info on processing");
			oVerb = OptionBuilder.create( 'v');
		}

		Options opts = new Options();
		opts.addOption( oTdb);
		opts.addOption( oVerb);

		CommandLineParser clp = new PosixParser();
		CommandLine cl = clp.parse( opts, args);
		
		AdaptiveXIncluder axi = new AdaptiveXIncluder();
		try {
			// With no positional input file, help is printed and nothing is processed.
			axi.setInputFileName( cl.getArgs()[0]);
		} catch( ArrayIndexOutOfBoundsException aiob) {
			new HelpFormatter().printHelp( "Adaptive XML Includer, the axi:include references in infile are processes using the Type Database", opts);
			return;
		}	
		
		// The output file is optional; without it the result goes to standard output.
		if( cl.getArgs().length > 1) {
			axi.setOutputFileName( cl.getArgs()[1]);
		}

		axi.setVerbose( cl.hasOption( 'v'));
		axi.setTypeDatabaseFileName( 
				cl.hasOption( 'd') ? cl.getOptionValue( 'd') : tdFileName);
		axi.include();
	}

	/**
	 * Loads the type database and runs the input file through an
	 * AdaptiveXIncludeFilter, writing the result to the output file or to
	 * standard output.
	 */
	public void include() throws IOException,
		TransformerException,
		TransformerConfigurationException,
		ParserConfigurationException,
		SAXException {
		// Prepare the TypeDatabase
		this.tdb = new TypeDatabaseImpl();
		tdb.setXTFilterFactory(context.getXTFilterFactory());

		XMLReader reader = getXMLReader();
		// The type database is filled by parsing its file as SAX events, and must be complete
		// before the filter below uses it.
		reader.setContentHandler(tdb);
		reader.parse(tdFileName);

		// A second, separate reader is used for the input document.
		axif = new AdaptiveXIncludeFilter(getXMLReader());

		axif.setTypeDatabase(this.tdb);

		TransformerFactory tf = context.getTransformerFactory();
		// The cast below relies on this check; newTransformerHandler exists only on
		// SAXTransformerFactory.
		if (!tf.getFeature(SAXSource.FEATURE)) {
			throw new TransformerException("Not a SAXTransformerFactory");
		}
		this.stf = (SAXTransformerFactory) tf;

		Result result = null;

		result = (outputFileName == null) 
				? new StreamResult(System.out)
				: new StreamResult(context.getFile(outputFileName));

		TransformerHandler th = stf.newTransformerHandler();
		axif.setContentHandler(th);
		// Registering the handler as lexical handler passes comments and CDATA boundaries on to
		// the output.
		axif
				.setProperty("http://xml.org/sax/properties/lexical-handler",
						th);
		th.setResult(result);
		if (verbose)
			System.out.println("NOW PARSING source="+inputFileName);
		axif.parse(context.getFile( inputFileName).toString());

	}
	
	protected XMLReader getXMLReader() throws SAXException {
		XMLReader parser = null;
		try {
			// If the default reader cannot be created, Crimson is tried; if that also fails, its
			// SAXException propagates.
			parser = XMLReaderFactory.createXMLReader();
		} catch (SAXException e) {
			parser = XMLReaderFactory
					.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
		}
		return parser;
	}

	public void setInputFileName(String ifn) {
		inputFileName = ifn;
	}

	public void setOutputFileName(String ofn) {
		outputFileName = ofn;
	}

	public void setVerbose(boolean v) {
		verbose = v;
	}

	public void setTypeDatabaseFileName(String tdfn) {
		tdFileName = tdfn;
	}
}
