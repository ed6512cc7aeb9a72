/*
 * Sorts PhotoModel objects by ascending number, returning left minus right; for example, 3 against
 * 5 gives -2. Passing anything other than a PhotoModel throws ClassCastException.
 */
package com.iflytek.sparkdoc.core.constants.model;

import java.util.Comparator;

/**
 * 比较器，按两个模型对象的number值升序排序
 */
public class NumberComparator implements Comparator<Object> {

  @Override
  public int compare(Object o1, Object o2) {
    PhotoModel left = (PhotoModel) o1;
    PhotoModel right = (PhotoModel) o2;
    return (left.getNumber() - right.getNumber());
  }
}
