package net.sf.evvovia.xtcl.filter;

/**
 * The multi filter of the MYMULTIFILTER command.
 */
public class MyMultiFilter extends DynamicMultiFilterImpl {
}
