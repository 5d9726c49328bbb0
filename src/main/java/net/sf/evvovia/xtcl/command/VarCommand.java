package net.sf.evvovia.xtcl.command;

/**
 * A command that stores its result in a variable.
 */
public class VarCommand extends AbstractCommand {

    protected String var;

    public void setVar(String v) {
        var = v;
    }

}
