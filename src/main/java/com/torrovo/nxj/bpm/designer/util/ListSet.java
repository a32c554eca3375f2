/*
 * An ArrayList that is also typed as a Set. The copy constructor adds the original's elements in
 * iteration order.
 */
package com.torrovo.nxj.bpm.designer.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ListSet extends ArrayList implements Set, Serializable {
  public ListSet() {
    super();
  }

  public ListSet(ListSet orig) {
    super();
    Iterator i = orig.iterator();
    while (i.hasNext()) add(i.next());
  }
}
