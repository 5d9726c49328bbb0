/*
 * Turns one tokenized line into a base command, with the first token choosing the command
 * case-insensitively. Each branch then reads its operands in order. A PROPERTIES line without a
 * file name, and every TEMPLATE, also reads a body up to END. Any command it does not know is
 * passed down the compiler chain. Anything it builds must use up the whole line, and a missing
 * token surfaces as ArrayIndexOutOfBoundsException, which compile(String) reports as missing
 * tokens.
 */
package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.CommandLineReader;
import net.sf.evvovia.xtcl.CompilerBase;
import net.sf.evvovia.xtcl.ParametrizedCommand;

/**
 * Compiles the base commands: STRING, FILE, DOCUMENT, LOAD, SAVE, PROPERTIES,
 * REMOVE, RETURN, CHAIN, RUN, JAVA, TEMPLATE, DO, SAXSOURCE, DUMP and
 * MYMULTIFILTER. Other commands go to the next compiler.
 */
public class CommandCompiler extends CompilerBase {

    public Command compile(String[] cl, CommandLineReader clr)
            throws Exception {
        if (cl.length == 0) {
            // The caller's loop skips null, so an empty line adds no command.
            return null;
        }
        // i counts the tokens used so far; each branch moves it past what it reads, for the check
        // at the end.
        int i = 0;
        String ci = cl[i++];
        Command command;
        if (ci.equalsIgnoreCase("STRING")) {
            Str c = new Str();
            c.setVar(cl[i++]);
            // The value is optional: "STRING $a" alone sets only the variable name.
            if (i < cl.length) {
                c.setValue(cl[i++]);
            }
            command = c;
        } else if (ci.equalsIgnoreCase("FILE")) {
            Fil c = new Fil();
            c.setVar(cl[i++]);
            c.setFileName(cl[i++]);
            command = c;
        } else if (ci.equalsIgnoreCase("DOCUMENT")) {
            Doc c = new Doc();
            c.setVar(cl[i++]);
            command = c;
        } else if (ci.equalsIgnoreCase("LOAD")
                || ci.equalsIgnoreCase("SAVE")) {
            FileCommand c = ci.equalsIgnoreCase("LOAD")
                    ? (FileCommand) new Load() : new Save();
            c.setVar(cl[i++]);
            c.setFileName(cl[i++]);
            command = c;
        } else if (ci.equalsIgnoreCase("PROPERTIES")) {
            PropertiesCommand c = new PropertiesCommand();
            c.setVar(cl[i++]);
            if (i < cl.length) {
                // A file name or reference on the line wins; only without one is the body read.
                c.setFileNameOrRef(cl[i++]);
            } else {
                c.setBody(clr.readBody());
            }
            command = c;
        } else if (ci.equalsIgnoreCase("REMOVE")) {
            Remove c = new Remove();
            c.setRemoves(rest(cl, i));
            // Commands that take the rest of the line set i to its length so the whole-line check
            // passes.
            i = cl.length;
            command = c;
        } else if (ci.equalsIgnoreCase("RETURN")) {
            Ret c = new Ret();
            c.setReturns(rest(cl, i));
            i = cl.length;
            command = c;
        } else if (ci.equalsIgnoreCase("CHAIN")) {
            Chain c = new Chain();
            c.setSourceRef(cl[i++]);
            // Keeps the last token for the result. "CHAIN $in $a $b $out" gives source $in,
            // filters $a then $b, and result $out. With "CHAIN $in $out" the loop never runs, and
            // "CHAIN $in" fails on cl[2] as missing tokens.
            while (i < cl.length - 1) {
                c.addFilterStyleRef(cl[i++]);
            }
            c.setResultRef(cl[i++]);
            command = c;
        } else if (ci.equalsIgnoreCase("RUN")) {
            ExeCommand c = new ExeCommand();
            c.setCmdArray(rest(cl, i));
            i = cl.length;
            command = c;
        } else if (ci.equalsIgnoreCase("JAVA")) {
            JavaCommand c = new JavaCommand();
            c.setClassName(cl[i++]);
            c.setArgs(rest(cl, i));
            i = cl.length;
            command = c;
        } else if (ci.equalsIgnoreCase("TEMPLATE")) {
            Template c = new Template();
            c.setVar(cl[i++]);
            c.setBody(clr.readBody());
            command = c;
        } else if (ci.equalsIgnoreCase("DO")) {
            Do c = new Do();
            c.setTemplateName(cl[i++]);
            i = parameters(c, cl, i);
            command = c;
        } else if (ci.equalsIgnoreCase("SAXSOURCE")) {
            SAXSourceCommand c = new SAXSourceCommand();
            c.setVar(cl[i++]);
            c.setClassName(cl[i++]);
            c.setInputSource(cl[i++]);
            i = parameters(c, cl, i);
            command = c;
        } else if (ci.equalsIgnoreCase("DUMP")) {
            DumpCommand c;
            // cl[i + 1] is read only when cl[i] is ALL, so "DUMP ALL" alone is reported as missing
            // tokens.
            if (cl[i].equalsIgnoreCase("ALL")
                    && cl[i + 1].equalsIgnoreCase("CONTEXTS")) {
                c = new DumpContexts();
                i += 2;
            } else if (cl[i].equalsIgnoreCase("CONTEXT")) {
                c = new DumpContext();
                i++;
            } else {
                throw new Exception("DUMP CONTEXT or DUMP ALL CONTEXTS expected in line "
                        + clr.getLineNumber());
            }
            // DEEP is optional and may only come last.
            if (i < cl.length && cl[i].equalsIgnoreCase("DEEP")) {
                c.setDeep(true);
                i++;
            }
            command = c;
        } else if (ci.equalsIgnoreCase("MYMULTIFILTER")) {
            MyMultiFilterCommand c = new MyMultiFilterCommand();
            c.setVar(cl[i++]);
            command = c;
        } else {
            // Returns at once: the next compiler does its own check of the whole line.
            return compileByNextCompiler(ci, cl, clr);
        }
        assertWholeLineRead(ci, i, cl, command);
        return command;
    }

    /**
     * Reads name=value parameters and references to properties from
     * position i to the end of the line.
     */
    protected static int parameters(
            ParametrizedCommand c, String[] cl, int i) {
        for (; i < cl.length; i++) {
            int eq = cl[i].indexOf('=');
            // The token is split at its first '=', so "a=b=c" sets a to "b=c". A token without
            // '=', or starting with one, is taken as a properties reference.
            if (eq > 0) {
                c.setParameter(cl[i].substring(0, eq), cl[i].substring(eq + 1));
            } else {
                c.addParameterPropertiesReference(cl[i]);
            }
        }
        // Always cl.length, so the caller's whole-line check passes.
        return i;
    }

}
