package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.Context;

/**
 * This is the base class for all commands.
 *
 */
public class AbstractCommand implements Command {

    /**
     * The default implementation will simply report 'OK' and return 0 (which is 
     * no error and means the command was correctly executed).
     */
    public int execute(Context c) throws Exception {
        // Commands that need no work of their own succeed with code 0. They also report through
        // done(), so verbose output stays uniform.
        return done(c, 0);
    }

    /**
     * When extending Command, execute() implementations should conclude by 
     * returning done(Context c, int) with the return code to be returned by 
     * execute(). In verbose mode this method will print a notice if all was ok, 
     * or an error message with the number and command if something went wrong.
     */
    public int done(Context c, int i) throws Exception {
        PrintStream out = c.getOut();
        // Output is printed only when a stream exists and verbose mode is on. The code i is
        // returned unchanged in every case.
        if (out != null && c.isVerbose()) {
            if (i == 0) {
                out.print("OK " + this);
            } else {
                out.print("ERR " + i + " " + this);
            }
        }
        return i;
    }

    /**
     * Initializes the parameters of a Source, an XMLFilter, or a Template 
     * which has not been instantiated yet. The Map 'params' contains 
     * parameter/value pairs which need to be used as actual parameters for 
     * the initialization: if the value is a string and starts with '$', the 
     * actual value of the parameter needs to be looked up in the context, 
     * otherwise it is used as given in the XML file.
     * 
     * If the callee is interested in passing a set of name/value pairs with 
     * actual parameter values, it can supply an empty HashMap 'realParams'; 
     * this method will fill in the appropriate values. 
     * 
     * If 'f' is not null, it is assumed the caller wants to pass the values 
     * also to the Parametrized argument, which has to be uninitialized yet.
     */

    protected int initParameters(
            Map params, Map realParams, Parametrized f, Context context) {
        // Values starting with '$' are looked up in the context under the full string, '$'
        // included. Null results are allowed unless strict passing is on. In that case the method
        // returns 1 at once, and entries handled before it are already set in f and realParams.
        Iterator i = params.keySet().iterator();
        while (i.hasNext()) {
            String k = (String) i.next();
            Object v = params.get(k);
            if (v instanceof String &&
                ((String)v).startsWith("$")) {
                v = context.get(v);
                if (v==null && context.isStrictPassing()) {
                    return 1;
                }
            }
            if (f!=null) {
                f.setParameter(k,v);
            }
            realParams.put(k,v);
        }
        return 0;
    }

    /**
     * Joins elements with ", ", for example {a, b} gives "a, b". An empty array gives "", and null
     * elements print as "null".
     */
    public static String listArray(Object[] os) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<os.length; i++) {
            if (i>0) {
                sb.append(", ");
            }
            sb.append(os[i]);
        }
        return sb.toString();
    }

    public static String listList(List m) {
        StringBuffer sb = new StringBuffer();
        Iterator i = m.iterator();
        while (i.hasNext()) {
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Formats entries as "k=v", for example "x=1, y=2", in the map's own iteration order.
     */
    public static String listMap(Map m) {
        StringBuffer sb = new StringBuffer();
        Iterator i = m.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            Object k = e.getKey(), v = e.getValue();
            sb.append(k + "=" + v);
            if (i.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

}
