/*
 * Abstract adapter for transitions that callers hold as plain Objects; a concrete subclass
 * implements targeting, epicenters, merging, cloning and scheduling for one transition
 * implementation. The concrete helpers walk view trees and skip anything not visible.
 * addTransitionTargets collects leaf views or whole transition groups, addNamedViews maps
 * transition names to views, and getBoundsOnScreen turns a view's screen position and size into a
 * Rect.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class TransitionImpl {
    public abstract void setEpicenterAnchor(Object transitionObj, View epicenterView);
    public abstract void setEpicenterRect(Object transitionObj, Rect epicenter);
    public abstract void replaceTargetsInSet(Object transitionSetObj, ArrayList<View> oldTargets, ArrayList<View> newTargets);
    public abstract void setNamedTargets(Object transitionObj, ArrayList<View> namedTargets, ArrayList<View> replacementTargets);
    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transitionObj);
    public abstract void addTargets(Object transitionObj, ArrayList<View> targets);
    public abstract void scheduleHideTargets(Object transitionObj, View targetFromView, ArrayList<View> hideTargets);
    public abstract void scheduleTransitionTargets(Object transitionSetObj, Object showTransitionObj, ArrayList<View> showTargets, Object hideTransitionObj, ArrayList<View> hideTargets, Object changeTransitionObj, ArrayList<View> changeTargets);
    public abstract void setSharedElementViews(Object transitionObj, View forInView, ArrayList<View> sharedElements);

    /**
     * Treats null and empty the same, so callers need no separate null check.
     */
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Searches only the first count entries and compares by reference, not equals; a count larger
     * than the list size makes get throw IndexOutOfBoundsException.
     */
    public static boolean containsView(List<View> viewList, View view, int count) {
        for (int index = 0; index < count; index++) {
            if (viewList.get(index) == view) {
                return true;
            }
        }
        return false;
    }

    public abstract Object cloneTransition(Object obj);
    public abstract boolean canHandle(Object obj);
    public abstract void addTarget(Object obj, View targetView);
    public abstract void removeTarget(Object obj, View targetView);
    public abstract Object wrapInSet(Object obj);
    public abstract Object mergeTransitionsTogether(Object t1, Object t2, Object t3);
    public abstract Object mergeTransitionsInSequence(Object t1, Object t2, Object t3);

    /**
     * Visibility 0 is View.VISIBLE, so invisible or gone views are skipped together with their
     * whole subtrees. A ViewGroup marked as a transition group is added as a single target and not
     * descended into. Otherwise only its visible leaves are added: a visible plain group holding
     * two visible TextViews adds the two TextViews, not the group.
     */
    public void addTransitionTargets(ArrayList<View> resultViews, View view) {
        if (view.getVisibility() == 0) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.isTransitionGroup()) {
                    resultViews.add(viewGroup);
                } else {
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        addTransitionTargets(resultViews, viewGroup.getChildAt(i));
                    }
                }
            } else {
                resultViews.add(view);
            }
        }
    }

    /**
     * Unlike addTransitionTargets, this adds groups as well as their children, so a named parent
     * and its named children are all recorded. A name seen twice keeps the view visited last in
     * this depth-first walk.
     */
    public void addNamedViews(Map<String, View> namedViewsMap, View view) {
        if (view.getVisibility() == 0) {
            WeakHashMap<View, l4> viewMap = e4.a;
            String transitionName = view.getTransitionName();
            if (transitionName != null) {
                namedViewsMap.put(transitionName, view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    addNamedViews(namedViewsMap, viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Left and top come from the on-screen location; right and bottom add the width and height.
     * For example, a 100x50 view at (20, 40) gives (20, 40, 120, 90).
     */
    public void getBoundsOnScreen(View view, Rect outBounds) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        outBounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
