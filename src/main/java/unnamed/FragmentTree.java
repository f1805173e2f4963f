/*
 * Holds a tree of fragment lists, with child trees and a list of j4 values at each node.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentTree {
  public final List<Fragment> fragments;

  public final List<FragmentTree> children;

  public final List<j4> callbacks;

  public FragmentTree(
    List<Fragment> fragments,
    List<FragmentTree> children,
    List<j4> callbacks
  ) {
    this.fragments = fragments;
    this.children = children;
    this.callbacks = callbacks;
  }
}
