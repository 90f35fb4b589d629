/*
 * The view keeps no scroll offset: currentItem is its only position. rebuildItems removes and
 * recreates every row from the adapter whenever the position changes or the adapter reports a
 * change. Touch handling turns vertical drag distance into whole item steps applied through
 * setCurrentItem, which clamps the index and notifies the changed listeners. Scroll listeners hear
 * a start on the first step and a finish on up or cancel. A release with no step taken counts as a
 * tap on the row under the finger, and the clicked listeners decide whether to select that row.
 */
package com.belvozo.sahibpunjabiradio.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker that shows a WheelViewAdapter's items around the current one. Dragging moves
 * the current item one step per item height and a tap picks the tapped item; the changed,
 * scrolling and clicked listeners are told of each.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Five rows: the current item in the middle, with two rows above and two below.
     */
    private final int visibleItems = 5;
    private boolean isScrolling;
    private float lastTouchedY;

    /**
     * Listeners are called in the order they were added; none can be removed.
     */
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * Lets an adapter whose data changes redraw the rows without the current index changing.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view. currentItem
        // is kept across adapter changes, not reset.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index, kept inside the adapter's items, and tells the changed listeners when the
     * current item moved.
     */
    public void setCurrentItem(int index) {
        // With no items there is nothing to clamp to, so the index and listeners are left
        // untouched.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Example: with 24 items, 30 becomes 23 and -2 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // An unchanged index neither rebuilds nor notifies, so listeners hear only real moves.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /**
     * Lays out visibleItems rows with the current item in the middle; rows before the first or
     * after the last item are the adapter's empty items.
     */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // Example: currentItem 1 gives first = -1, so the rows are -1 to 3. Row -1 is an empty
        // item, row 1 is fully opaque and the others are dimmed.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View view = (i >= 0 && i < viewAdapter.getItemsCount())
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            // A null from the adapter leaves that row out, and the remaining rows share the
            // height.
            if (view != null) {
                view.setAlpha(i == currentItem ? 1f : 0.4f);
                // Height 0 with weight 1 splits the view's height equally among the rows.
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
    }

    private int getItemHeight() {
        // Kept at least 1, so a view not yet laid out (height 0) still yields a step size. A 500
        // px tall view gives 100 px per row.
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive count and moves to later items. The cast
                // truncates toward zero, so a 250 px drag with 100 px rows gives 2 steps.
                int steps = (int) ((lastTouchedY - event.getY()) / getItemHeight());
                if (steps != 0) {
                    if (!isScrolling) {
                        isScrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    // Only the distance actually used comes off lastTouchedY, so in the example
                    // the leftover 50 px counts toward the next step.
                    lastTouchedY -= steps * getItemHeight();
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: in a 500 px view a tap at y 420 falls in row 4, giving currentItem
                    // + 4 - 2 = currentItem + 2.
                    int index = currentItem + (int) (event.getY() / getItemHeight()) - visibleItems / 2;
                    // Taps on empty rows beyond either end are ignored.
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
