/*
 * Search node for the cheapest-path search over types. It holds the best cost found so far from
 * the source, the previous node and the step used to reach this one, and whether the node has been
 * settled.
 */
package net.sf.evvovia.xml.type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TypeNode implements Comparable {

  private static Log log = LogFactory.getLog(TypeNode.class);

  protected TypeNode previous;
  protected Type typ;
  protected TypeTransformation transFromPrevious;
  protected double costsFromSource;
  protected boolean wasPivot;

  public TypeNode(Type t) {
    typ = t;
    transFromPrevious = null;
    // Infinite cost means not yet reached, so any real path replaces it.
    costsFromSource = Double.POSITIVE_INFINITY;
    previous = null;
    wasPivot = false;
  }

  public TypeNode(Type t, TypeTransformation ts) {
    this(t);
    transFromPrevious = ts;
  }

  public boolean equals(Object o) {
    TypeNode tn = (TypeNode)o;
    return typ.equals(tn.typ);
  }
  
  public int hashCode() {
    return typ.hashCode();
  }

  /**
   * Orders by cost and breaks ties by "typeType:identification", so distinct types with equal cost
   * stay separate entries in a TreeSet; nodes for the same type compare as 0 whatever their cost.
   */
  public int compareTo(Object o) {
    TypeNode te = (TypeNode)o;
    if(this.equals(te))
      return 0;

    int diff = Double.compare(costsFromSource, te.costsFromSource);
    if(diff == 0)
      return (typ.getTypeType()+":"+typ.getIdentification())
              .compareTo(te.typ.getTypeType()+":"+te.typ.getIdentification());
    else
      return diff;
  }

  public String toString() {
    return "TypeNode["
       +"typ="+typ
       +" previousTyp="+(this.previous == null ? null : this.previous.typ)
       +" transFromPrevious="+this.transFromPrevious
       +" costsFromSource="+this.costsFromSource;
  }

}
