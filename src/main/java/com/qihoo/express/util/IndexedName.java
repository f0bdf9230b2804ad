/*
 * Pairs a mutable integer index with a string label, visible package-wide.
 */
package com.qihoo.express.util;

final class IndexedName
{
  int index;
  String label;
  
  IndexedName(int index, String label)
  {
    this.index = index;
    this.label = label;
  }
}
