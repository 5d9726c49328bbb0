package net.sf.evvovia.xtcl.command;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.ParametrizedCommand;

/**
 * This is the base class for all parametrized commands. Commands of this type 
 * must implement the setter method required by ParametrizedCommand.
 *
 */
public abstract class AbstractParametrizedVarCommand 
    extends VarCommand implements ParametrizedCommand {

    /**
     * A set, so adding the same reference twice loads it only once. Its iteration order is not
     * fixed, so when two sources define the same key, either may win.
     */
    private Set propsReferences = new HashSet();

    public void addParameterPropertiesReference(String ref) {
        System.out.println("addParameterPropertiesReference in "+this+
                " ref="+ref);
        propsReferences.add(ref);
    }

    /**
     * All subclasses must implement setParameter to allow the passing of 
     * actual variables at runtime.
     */
    public abstract void setParameter(String k, Object v);
    
    /**
     * Load all parameters in all properties-references we possess and assign 
     * them using setParameter.
     * 
     * After all, an AbstractParametrizedVarCommand should execute like:
     * 
     * public int execute(Context context) {
     *   propertiesToParameters(context);
     *   ... now use the parameters as native variables ...
     *   return done(context, 0);
     * }
     *   
     */
    
    protected void propertiesToParameters(Context context) 
            throws Exception {
        Iterator i = propsReferences.iterator();
        while (i.hasNext()) {
            String propRef = (String) i.next();
            Properties p = null;
            System.out.println("in "+this+" propRef="+propRef);
            // References starting with '$' come from the context. Anything else is treated as a
            // file name resolved through the context and read as a properties file.
            if (propRef.startsWith("$")) {
                p = context.refToProperties(propRef);
            } else {
                p = new Properties();
                FileInputStream in = new FileInputStream(context.getFile(propRef));
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            }
            Enumeration e = p.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Every property reaches setParameter as a String. Keys loaded later overwrite
                // earlier ones with the same name.
                setParameter(key, p.getProperty(key));
            }
        }
    }
    
}
