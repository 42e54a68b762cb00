/*
 * Group item for ExpandableGroupAdapter, which reads each group's children through getChildren.
 */
package com.belleno.base;

import java.util.ArrayList;

public abstract class ExpandableGroup<T> {
    public abstract ArrayList<T> getChildren();
}
