package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.filter.MyMultiFilter;

public class MyMultiFilterCommand extends VarCommand {

    MyMultiFilter filter;
    
    public int execute(Context context) throws Exception {
        // Each run creates a fresh filter, replaces the previous one under var and keeps it for
        // toString.
        filter = new MyMultiFilter();
        context.put(var, filter);
        return done(context, 0);
    }
   
    public String toString() {
        return "MYMULTIFILTER "+var+" ("+listFilters()+")";
    }
    protected String listFilters() {
        return filter.getFilters().toString();
    }

}
