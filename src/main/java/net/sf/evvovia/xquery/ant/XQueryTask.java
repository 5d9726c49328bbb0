package net.sf.evvovia.xquery.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Query;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task to call the XQuery processor Saxon.
 */
public class XQueryTask extends Task {

// fields: 
  /** Verbose or debug mode - helps by debugging the task itself, default = false */
  private boolean verbose = false; 
  /** XQuery file */
  private File queryfile;
  /** -ds Use standard tree data structure, default = false. */
  private boolean standardtree = false; 
  /** -e Explain query optimization, default = false. */
  private boolean explainoptimized = false; 
  /** -noext Disallow Saxon extension functions (used when running untrusted queries), default = false. */
  private boolean disallowjava = false; 
  /** -o the output file where the result is saved. */
  private File outfile;
  /** -r set URIResolver class, default = none. */
  private Class uriresolver; 
  /** -strip Strip whitespace text nodes from the input document, default = false. */
  private boolean strip = false; 
  /** -t show version of software and timing information, default = false. */
  private boolean versionandtiming = false; // -t
  /** -T trace, default = false. */
  private boolean trace = false; //-T
  /** -TJ trace calls on Java extension functions, default = false. */
  private boolean tracejava = false; //-TJ
  /** -u treat input filenames as URLs, false - treat them as filenames. */
  private boolean urls = false;  //-u
  /** -wrap option, default = false. */
  private boolean wrap = false;  //-wrap
  
// end of fields 

// methods:
  /**
   * Ant talk: trivially set verbose flag.
   *
   * @param verbose The new Verbose value
   */
  public void setVerbose( boolean verbose ) {
    this.verbose = verbose;
  }// setVerbose method

  
  /**
   * This is where the work of the task is done.
   *
   * @exception BuildException if an error occurs
   */
  public void execute() throws BuildException {
    // Builds the Saxon command line in a fixed order, one flag per enabled option. For example,
    // standardtree plus outfile "out.xml" plus queryfile "q.xq" gives [-ds, -o, out.xml, q.xq].
    List params = new ArrayList();
    if ( standardtree ) params.add( "-ds" );
    if ( explainoptimized ) params.add( "-e" );
    if ( disallowjava ) params.add( "-noext" );
    if ( uriresolver != null ) {
      params.add( "-r" );
      // Only the class name goes into the argument list, not the Class object held by the task.
      params.add( uriresolver.getName() );
    }//if
    if ( outfile != null ) {
      // The flag and its value are added as two separate arguments.
      params.add( "-o" ); params.add( outfile.toString() );
    }//if	    
    if ( strip ) params.add( "-strip" );
    if ( versionandtiming ) params.add( "-t" );
    if ( trace ) params.add( "-T" );
    if ( tracejava ) params.add( "-TJ" );
    if ( urls ) params.add( "-u" );
    if ( wrap ) params.add( "-wrap" );
    // The query file is appended after every option so it is always the final argument; when
    // unset, no file name is passed at all.
    if ( queryfile != null ) params.add( queryfile.toString() );
    if ( verbose ) System.out.println( "net.sf.saxon.Query.main args=" + params );    
    // Query.main takes a String[], so the list is copied into one.
    String[] args = (String[]) params.toArray( new String[0] );
    
    // Any exception from Query.main, checked or unchecked, is rethrown as a BuildException so Ant
    // reports the task as failed.
    try {
      Query.main( args ); 
    } catch (Exception e) {
      throw new BuildException( e);
    }//try
  }//execute(()
  
  	public void setDisallowjava(boolean b) {
      disallowjava = b;    
	}//setDisallowjava


	public void setExplainoptimized(boolean exoption) {
      explainoptimized = exoption;   	
	}//setExplainoptimized


	public void setOutfile(File out) {
      outfile = out;
	}//setOutfile


	public void setQueryfile(File query) {
      queryfile = query;   
	}//setQueryfile


	public void setStandardtree(boolean b) {
      standardtree = b;
	}//setStandardtree


	public void setStrip(boolean s) {
      strip = s;   
	}//setStrip


	public void setTrace(boolean t) {
      trace = t;   
	}//setTrace


	public void setTracejava(boolean t) {
      tracejava = t;   
	}//setTracejava


	public void setUriresolver(Class uriresolver1) {
      uriresolver = uriresolver1;
	}//setUriresolver


	public void setUrls(boolean u) {
      urls = u;
	}//setUrls


	public void setVersionandtiming(boolean vt) {
      versionandtiming = vt;   	
	}//setVersionandtiming


	public void setWrap(boolean b) {
      wrap = b;   
	}//setWrap
	
// end of methods
}// XQueryTask class
