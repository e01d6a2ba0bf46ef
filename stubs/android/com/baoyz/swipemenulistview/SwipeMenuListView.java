// Stand-in for the unserved baoyz swipemenulistview library: only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be swiped sideways to show a row of buttons built by a
 * {@link SwipeMenuCreator}. Each row the adapter gives is wrapped in a container that holds the
 * row and, beside it, its menu; a horizontal swipe slides the row aside to show the menu, and
 * releasing past half the menu's width leaves it open. Tapping a menu button calls the
 * {@link OnMenuItemClickListener} with the row's position, its menu and the button's index; the
 * menu closes afterwards unless the listener returns true. A tap anywhere else closes an open
 * menu. Each button carries its title as content description.
 */
public class SwipeMenuListView extends ListView {

    /** Swiping to the left shows a menu on the row's right side. */
    public static final int DIRECTION_LEFT = 1;
    /** Swiping to the right shows a menu on the row's left side. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SWALLOW = 2;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    private MenuRow openRow;
    private MenuRow touchedRow;
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    private int startOffset;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The creator is asked for each row view built from now on; null leaves rows without menu. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        closeOpenRow();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /** {@link #DIRECTION_LEFT} or {@link #DIRECTION_RIGHT}. */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
        closeOpenRow();
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchState = TOUCH_NONE;
                downX = ev.getX();
                downY = ev.getY();
                touchedRow = rowAt(ev.getX(), ev.getY());
                if (openRow != null
                        && (touchedRow != openRow || !openRow.isOnMenu(ev.getX() - openRow.getLeft()))) {
                    // A tap beside the open menu only closes it.
                    closeOpenRow();
                    touchState = TOUCH_SWALLOW;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TOUCH_SWALLOW) {
                    return true;
                }
                if (touchState == TOUCH_SWIPE) {
                    touchedRow.setOpenOffset(startOffset + (int) ((downX - ev.getX()) * swipeDirection));
                    return true;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchedRow != null && touchedRow.hasMenu()
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    touchState = TOUCH_SWIPE;
                    startOffset = touchedRow.getOpenOffset();
                    // The list and the row stop whatever they started for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    touchedRow.setOpenOffset(startOffset + (int) ((downX - ev.getX()) * swipeDirection));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int state = touchState;
                touchState = TOUCH_NONE;
                if (state == TOUCH_SWALLOW) {
                    return true;
                }
                if (state == TOUCH_SWIPE) {
                    // Only the distance counts in this stub: with a 200-pixel menu an offset of
                    // 120 opens it and 90 closes it. The library also opens the menu on a fast
                    // fling.
                    if (touchedRow.getOpenOffset() > touchedRow.getMenuWidth() / 2) {
                        touchedRow.setOpenOffset(touchedRow.getMenuWidth());
                        openRow = touchedRow;
                    } else {
                        touchedRow.setOpenOffset(0);
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.setOpenOffset(0);
            openRow = null;
        }
    }

    /** Hands the app's adapter's rows out wrapped in {@link MenuRow}s. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            if (row == openRow) {
                openRow = null;
            }
            row.bind(position, content, adapter.getItemViewType(position));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * One row: the adapter's view at full width and its menu beside it, on the right for
     * {@link #DIRECTION_LEFT} and on the left for {@link #DIRECTION_RIGHT}. Opening scrolls the
     * row sideways by up to the menu's width.
     */
    private class MenuRow extends ViewGroup {

        private View content;
        private final LinearLayout menuView;
        private SwipeMenu menu;
        private SwipeMenuCreator builtWith;
        private int viewType;
        private int position;
        private int openOffset;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
            setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                    ListView.LayoutParams.WRAP_CONTENT));
        }

        void bind(int position, View newContent, int newViewType) {
            this.position = position;
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            if (menu == null || builtWith != menuCreator || viewType != newViewType) {
                buildMenu(newViewType);
            }
            setOpenOffset(0);
        }

        private void buildMenu(int newViewType) {
            viewType = newViewType;
            builtWith = menuCreator;
            menu = new SwipeMenu(newViewType);
            menuView.removeAllViews();
            if (menuCreator == null) {
                return;
            }
            menuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(buildItemView(menu.getMenuItems().get(i), i));
            }
        }

        private View buildItemView(SwipeMenuItem item, final int index) {
            Context context = getContext();
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.setBackground(item.getBackground());
            itemView.setContentDescription(item.getTitle());

            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(item.getIcon());
                itemView.addView(icon, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(item.getTitleGravity());
                title.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getTitleTypeface() != null) {
                    title.setTypeface(item.getTitleTypeface());
                }
                itemView.addView(title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setOpenOffset(0);
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                    }
                }
            });
            return itemView;
        }

        boolean hasMenu() {
            return menuView.getChildCount() > 0;
        }

        int getMenuWidth() {
            int width = 0;
            for (int i = 0; i < menuView.getChildCount(); i++) {
                width += ((LinearLayout.LayoutParams) menuView.getChildAt(i).getLayoutParams()).width;
            }
            return width;
        }

        int getOpenOffset() {
            return openOffset;
        }

        void setOpenOffset(int offset) {
            openOffset = Math.max(0, Math.min(getMenuWidth(), offset));
            // In this stub the row jumps straight to the offset with scrollTo. The library's row
            // animates opening and closing with a scroller.
            scrollTo(openOffset * swipeDirection, 0);
        }

        /** Whether x, in this row's coordinates, falls on the shown part of the menu. */
        boolean isOnMenu(float x) {
            if (openOffset == 0) {
                return false;
            }
            return swipeDirection == DIRECTION_RIGHT ? x < openOffset : x > getWidth() - openOffset;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
                height = content.getMeasuredHeight();
            }
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (content != null) {
                content.layout(0, 0, width, height);
            }
            int menuWidth = menuView.getMeasuredWidth();
            if (swipeDirection == DIRECTION_RIGHT) {
                menuView.layout(-menuWidth, 0, 0, height);
            } else {
                menuView.layout(width, 0, width + menuWidth, height);
            }
        }
    }
}
