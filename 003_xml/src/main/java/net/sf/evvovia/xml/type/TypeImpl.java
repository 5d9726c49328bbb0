package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeImpl implements Type {

  public static final boolean SHOW_PARENTS = false;
  /**
   * Shared marker type used when no root element or doctype matches.
   */
  public static final Type UNKNOWN =  new TypeImpl("UNKNOWN", "UNKNOWN");

  protected String identification, type;
  protected List /* Type */ parents;
  protected Map /* TypeContext, Type */ typesForContext;


  public TypeImpl(String t, String i) {
    parents = new ArrayList();
    typesForContext = new HashMap();
    type = t;
    identification = i;
  }

  /**
   * Equality is by identification and type-type, not instance. A non-Type argument throws
   * ClassCastException.
   */
  public boolean equals(Object o) {
    Type t = (Type) o;
    if (!getIdentification().equals(t.getIdentification())) return false;
    if (!getTypeType().equals(t.getTypeType())) return false;
    return true;
  }
  public int hashCode() {
    // Combines the same two fields as equals, keeping hash-based maps consistent.
    return getIdentification().hashCode() ^ getTypeType().hashCode();
  }

  public String getIdentification() { return identification; }
  public String getTypeType() { return  type; }

  public void addParent(Type p) { parents.add(p); }
  public Iterator parentIterator() { return parents.iterator(); }
  public Iterator ancestorIterator() { // only the direct parents are kept
   return parents.iterator(); 
  }

  public void addTypeForContext(TypeContext c, Type t) {
   // One type per context. A later put for an equal context replaces the earlier one.
   typesForContext.put(c, t);
  }
  public Type getTypeForContext(TypeContext c) {
   return (Type) typesForContext.get(c);
  }

// uses parents only.
  public boolean isDescendantOf(Type t) {
   for (Iterator i = parentIterator(); i.hasNext(); ) {
     Type parent = (Type)i.next();
     if (parent.equals(t) || parent.isDescendantOf(t)) {
       return true;
     }
   }
   return false;
  }

  public String toString() {
   return "Type["+identification+"]";
  }
}
