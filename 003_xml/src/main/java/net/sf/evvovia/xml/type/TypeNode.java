package net.sf.evvovia.xml.type;

/**
 * Used to create a transformation sequence  from N to M
 */

class TypeNode implements Comparable {
  protected TypeNode previous;
  protected Type typ;
  protected TypeTransformation transFromPrevious;
  protected double costsFromSource;
  protected boolean wasPivot;

  public TypeNode(Type t) {
    this.typ = t;
    this.transFromPrevious = null;
    // Infinity as the starting cost, so the first relaxation always wins.
    this.costsFromSource = Double.POSITIVE_INFINITY;
    this.previous = null;
    this.wasPivot = false;
  }
  public TypeNode(Type t, TypeTransformation ts) {
    this(t);
    this.transFromPrevious = ts;
  }
  public boolean equals(Object o) {
    TypeNode tn = (TypeNode)o;
    return typ.equals(tn.typ);
  }
  public int hashCode() {
    return typ.hashCode();
  }
  public int compareTo(Object o) {
  // can only compare to TypeNode
    TypeNode te = (TypeNode) o;
    // The cost difference is truncated to int and scaled by 10, and 1 is added for a different
    // type. For example, costs 2.5 versus 1.0 give 1*10+1 = 11. Equal costs for different types
    // give 1, so both stay in a TreeSet.
    return (((int)(costsFromSource - te.costsFromSource))*10 ) + (equals(o)? 0:1);
  }
  public String toString() {
  return "TypeNode[typ="+typ+" previousTyp="+(previous==null?null:previous.typ)+" transFromPrevious="+transFromPrevious+" costsFromSource="+costsFromSource;
  }
}
