/*
 * Compares type nodes by returning zero for every pair.
 */
package net.sf.evvovia.xml.type;

import java.util.Comparator;

class TypeNodeComparator implements Comparator {


  public int compare(Object o1, Object o2) {
    return 0;
  }

}
