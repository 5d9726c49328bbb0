/*
 * Builds a SAXSource of the named class through the context's XTSourceFactory and stores it under
 * var. Parameters from property refs are loaded first. If the source is Parametrized,
 * initParameters resolves "$" values against the context, sets them on the source and records the
 * resolved pairs in realParams.
 */
package net.sf.evvovia.xtcl.command;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.sax.SAXSource;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.source.XTSourceFactory;

import org.xml.sax.InputSource;

public class SAXSourceCommand 
        extends AbstractParametrizedVarCommand {

    protected String className;
    public void setClassName(String r) {
        className=r;
    }

    protected String inputSourceRef;
    public void setInputSource(String r) {
        inputSourceRef=r;
    }
    
    protected Map params = new HashMap();
    protected Map realParams = new HashMap();

    public void setParameter(String k, Object v) {
        params.put(k,v);
    }

    public int execute(Context context) throws Exception {
        
        propertiesToParameters(context);
        
        XTSourceFactory factory = context.getXTSourceFactory();
        int retCode = 0;
        try {
            // A "$" ref is looked up as an InputSource; otherwise the file's canonical path
            // becomes the system id.
            InputSource is = inputSourceRef.startsWith("$") ? 
                    context.refToInputSource(inputSourceRef) : 
                    new InputSource(
                            context.getFile(inputSourceRef).getCanonicalPath());  
            SAXSource source = factory.newSAXSource(className, is);
            if (source instanceof Parametrized) {
                retCode = initParameters(params, realParams, 
                        (Parametrized)source, context);
            }
            // Stored even when initParameters returned 1 under strict passing; any exception
            // instead prints a stack trace and gives 1 without storing.
            context.put(var, source);
        } catch (Exception e) {
            e.printStackTrace();
            retCode = 1;
        }
        return done(context, retCode);
    }

    public String toString() {
        return "SAXSOURCE "+var+"="+className+
                " reading from '"+inputSourceRef+"'"+
                " ("+listMap(params)+")";
    }

}
