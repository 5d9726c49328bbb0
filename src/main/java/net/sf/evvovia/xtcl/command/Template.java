package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Context;

/**
 * A script body with %name% parameters; running it stores it under its
 * variable, where DO finds it.
 */
public class Template extends VarCommand {

    protected String body;

    public String getBody() {
        return body;
    }

    public void setBody(String b) {
        body = b;
    }

    public int execute(Context context) throws Exception {
        context.put(var, this);
        return done(context, 0);
    }

    public String toString() {
        return "TEMPLATE " + var;
    }

}
