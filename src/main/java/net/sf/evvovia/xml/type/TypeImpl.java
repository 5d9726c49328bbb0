/*
 * Represents a document type as a kind plus an identification, compared by both. It keeps a list
 * of direct parent types and a map from element contexts to more specific types registered for
 * parts of the document. Descendant checks follow the parent links recursively.
 */
package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeImpl implements Type {

  public static final boolean SHOW_PARENTS = false;

  /**
   * Fallback used by the detector when no root element or doctype mapping matches.
   */
  public static final Type UNKNOWN = new TypeImpl("UNKNOWN", "UNKNOWN");

  protected String identification;
  protected String type;

  protected List parents = new ArrayList();

  protected Map typesForContext = new HashMap();

  public TypeImpl(String t, String i) {
    type = t;
    identification = i;
  }

  /**
   * Two types are equal when both kind and identification match, whatever their parents; hashCode
   * combines the same two fields.
   */
  public boolean equals(Object o) {
    Type t = (Type)o;
    if(getIdentification().equals(t.getIdentification())
      && getTypeType().equals(t.getTypeType())) {
      return true;
    }
    return false;
  }

  public int hashCode() {
    return getIdentification().hashCode()
         ^ getTypeType().hashCode();
  }

  public String getIdentification() {
    return identification;
  }

  public String getTypeType() {
    return type;
  }

  public void addParent(Type p) {
    parents.add(p);
  }

  public Iterator parentIterator() {
    return parents.iterator();
  }

  /**
   * Returns direct parents only, the same as parentIterator.
   */
  public Iterator ancestorIterator() {
    return parents.iterator();
  }

  public void addTypeForContext(TypeContext c, Type t) {
    typesForContext.put(c, t);
  }

  public Type getTypeForContext(TypeContext c) {
    return (Type)typesForContext.get(c); 
  }

  public boolean hasAncestor(Type t) {
    return isDescendantOf(t);
  }

// uses parents only.
  public boolean isDescendantOf(Type t) {
   // Depth-first: this type descends from t when any parent equals t or itself descends from t.
   for (Iterator i = parentIterator(); i.hasNext(); ) {
     Type parent = (Type)i.next();
     if (parent.equals(t) || parent.isDescendantOf(t)) {
       return true;
     }
   }
   return false;
  }

  public String toString() {
    return "Type["+
     (SHOW_PARENTS ? " parents="+this.parents : "")+
    ""+identification+""+
    "]";
  }
  
}
