package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.e_2;
import androidx.appcompat.view.menu.g_2;
import androidx.appcompat.view.menu.j_2;
import androidx.appcompat.view.menu.k_2;
import androidx.appcompat.view.menu.m_2;
import androidx.appcompat.widget.g0_2;

import java.util.ArrayList;

import app.resourceids.ResourceIdOne;
import app.resourceids.ResourceIdPairOne;
import app.resourceids.ResourceIdPairTwo;

/**
 * A presenter that shows a menu in a popup anchored to a view.
 */
public class MenuPopupPresenter implements AdapterView.OnItemClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener, j_2 {
    /**
     * Every row is inflated from this layout and cast to k_2.a_2, and to ListMenuItemView when
     * icons are forced, so its root view must be both.
     */
    static final int itemLayout = ResourceIdPairTwo.firstResourceId;

    private View anchorView;
    private final e_2 menu;
    private final MenuAdapter adapter;
    private final LayoutInflater inflater;
    private j_2.a_2 callback;
    private ViewTreeObserver treeObserver;
    private final int popupStyleRes;

    private final Context context;
    private boolean widthMeasured;

    private g0_2 popup;
    private final int dropDownWidth;
    private int contentWidth;
    private int horizontalOffset = 0;
    private ViewGroup measureParent;

    boolean forceShowIcon;
    private final boolean showAllItems;
    private final int popupStyleAttr;

    public MenuPopupPresenter(Context context, e_2 menu, View anchorView) {
        this(context, menu, anchorView, false, ResourceIdOne.resourceId);
    }

    public MenuPopupPresenter(
            Context context,
            e_2 menu,
            View anchorView,
            boolean showAllItems,
            int popupStyleAttr
    ) {
        this(context, menu, anchorView, showAllItems, popupStyleAttr, 0);
    }

    public MenuPopupPresenter(
            Context context,
            e_2 menu,
            View anchorView,
            boolean showAllItems,
            int popupStyleAttr,
            int popupStyleRes
    ) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.menu = menu;
        adapter = new MenuAdapter(menu);
        this.showAllItems = showAllItems;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;

        Resources res = context.getResources();
        // Upper bound on the popup's content width: the larger of half the screen width and a
        // dimension resource. For example, a 1080 px screen gives at least 540 px.
        dropDownWidth = Math.max(
                res.getDisplayMetrics().widthPixels / 2,
                res.getDimensionPixelSize(ResourceIdPairOne.firstResourceId)
        );

        this.anchorView = anchorView;
        menu.c(this, context);
    }

    @Override
    public void b(Context context, e_2 menu) {
    }

    /**
     * Measures each row with no constraints and returns the widest, capped at dropDownWidth. It
     * returns early once a row reaches the cap. An empty adapter gives 0.
     */
    private int measureContentWidth() {
        ListAdapter adapter = this.adapter;
        int width = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A view may only be reused for rows of the same view type, so drop it when the type
            // changes and let getView inflate a new one.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            // Throwaway parent so inflated rows get layout params. It is kept across calls.
            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= dropDownWidth) {
                return dropDownWidth;
            } else if (itemWidth > width) {
                width = itemWidth;
            }
        }
        return width;
    }

    @Override
    public void a(e_2 menu, boolean allMenusAreClosing) {
        // Close events for any other menu are ignored.
        if (menu != this.menu) return;

        dismiss();
        if (callback != null) {
            callback.a(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public void f(boolean cleared) {
        // The items may have changed, so the next show() must measure the width again. The adapter
        // also recomputes its hidden item before notifying.
        widthMeasured = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void l(j_2.a_2 cb) {
        callback = cb;
    }

    /**
     * Opens the submenu in a new popup on the same anchor and with the same callback. Icons are
     * forced on when any visible item has one. It returns false, without telling the callback,
     * when nothing is visible or show() fails.
     */
    @Override
    public boolean e(m_2 subMenu) {
        if (subMenu.hasVisibleItems()) {
            MenuPopupPresenter subPopup = new MenuPopupPresenter(context, subMenu, anchorView);
            subPopup.l(callback);

            int size = subMenu.size();
            boolean hasIcon = false;
            for (int i = 0; i < size; i++) {
                MenuItem item = subMenu.getItem(i);
                if (item.isVisible() && item.getIcon() != null) {
                    hasIcon = true;
                    break;
                }
            }

            subPopup.setForceShowIcon2(hasIcon);

            if (subPopup.show()) {
                if (callback != null) {
                    callback.b(subMenu);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void d(Parcelable state) {
    }

    @Override
    public Parcelable i() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.c();
    }

    @Override
    public void onDismiss() {
        // Cleared first so isShowing() is already false while the menu closes and during any later
        // layout pass.
        popup = null;
        menu.close();
        if (treeObserver != null) {
            // A dead observer cannot remove listeners, so fetch the anchor's current one.
            if (!treeObserver.isAlive()) {
                treeObserver = anchorView.getViewTreeObserver();
            }
            treeObserver.removeGlobalOnLayoutListener(this);
            // Null means no listener is registered, so the next show() adds it again.
            treeObserver = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // The anchor is hidden or gone: dismiss. Otherwise show again so size and position follow
        // the new layout.
        if (isShowing()) {
            View anchor = anchorView;
            if (anchor == null || !anchor.isShown()) {
                dismiss();
            } else if (isShowing()) {
                // Recompute window size and position
                popup.show();
            }
        }
    }

    @Override
    public boolean k(e_2 menu, g_2 item) {
        return false;
    }

    @Override
    public boolean j(e_2 menu, g_2 item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MenuAdapter adapter = this.adapter;
        // The position is an adapter position. getItem maps it past the hidden item.
        adapter.menu.N(adapter.getItem(position), 0);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Releasing the menu key closes the popup and consumes the event. Other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setForceShowIcon2(boolean forceShow) {
        forceShowIcon = forceShow;
    }

    /**
     * Builds a new popup on every call. It returns false and shows nothing when anchorView is
     * null.
     */
    public boolean show() {
        popup = new g0_2(context, null, popupStyleAttr, popupStyleRes);
        popup.J(this);
        popup.K(this);
        popup.o(adapter);
        popup.I(true);

        View anchor = anchorView;
        if (anchor != null) {
            // Add the layout listener only when none is registered, so repeated show() calls from
            // onGlobalLayout don't stack listeners.
            boolean addGlobalListener = treeObserver == null;
            // Keep the anchor's current observer so onDismiss removes the listener from the right
            // one.
            treeObserver = anchor.getViewTreeObserver(); // Refresh to latest
            if (addGlobalListener) treeObserver.addOnGlobalLayoutListener(this);
            popup.C(anchor);
            popup.F(horizontalOffset);
            // Measuring inflates every row, so it runs once until f() resets the flag.
            if (!widthMeasured) {
                contentWidth = measureContentWidth();
                widthMeasured = true;
            }
            popup.E(contentWidth);
            popup.H(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            // With an anchor of 100x48 px, content of 300 px and density 2: y = -48 + 8 = -40 and
            // x = -300 + 100 = -200.
            int y = -anchorView.getHeight() + DisplayUtils.dpToPx(4);
            int x = -contentWidth + anchorView.getWidth();
            // Before Lollipop, both offsets are 8 dp more negative than above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                y = -anchorView.getHeight() - DisplayUtils.dpToPx(4);
                x = -contentWidth + anchorView.getWidth() - DisplayUtils.dpToPx(8);
            }
            popup.i(y);
            popup.k(x);
            popup.show();
            popup.g().setOnKeyListener(this);
            return true;
        }
        return false;
    }

    /**
     * Lists menu.B() when showAllItems is set, otherwise menu.G(). The item equal to menu.x(), if
     * any, is hidden by shifting positions past it.
     */
    private class MenuAdapter extends BaseAdapter {
        private e_2 menu;
        /**
         * -1 means no item is hidden.
         */
        private int selectedIndex = -1;

        public MenuAdapter(e_2 menu) {
            this.menu = menu;
            findSelectedIndex();
        }

        /**
         * Matches by identity. It stays -1 when x() is null or not found in B().
         */
        void findSelectedIndex() {
            final g_2 expandedItem = MenuPopupPresenter.this.menu.x();
            if (expandedItem != null) {
                ArrayList<g_2> items = MenuPopupPresenter.this.menu.B();
                final int count = items.size();
                for (int i = 0; i < count; i++) {
                    final g_2 item = items.get(i);
                    if (item == expandedItem) {
                        selectedIndex = i;
                        return;
                    }
                }
            }
            selectedIndex = -1;
        }

        @Override
        public int getCount() {
            ArrayList<g_2> items =
                    showAllItems ? menu.B() : menu.G();
            if (selectedIndex < 0) {
                return items.size();
            }
            return items.size() - 1;
        }

        @Override
        public g_2 getItem(int position) {
            ArrayList<g_2> items =
                    showAllItems ? menu.B() : menu.G();
            // With selectedIndex 2, positions 0 and 1 map to items 0 and 1, and position 2 maps to
            // item 3.
            if (selectedIndex >= 0 && position >= selectedIndex) {
                position++;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate only when there is no view to reuse. measureContentWidth depends on this
            // reuse.
            if (convertView == null) {
                convertView =
                        inflater.inflate(itemLayout, parent, false);
            }

            final k_2.a_2 itemView = (k_2.a_2) convertView;
            if (forceShowIcon) {
                ((ListMenuItemView) convertView).setForceShowIcon(true);
            }
            itemView.h(getItem(position), 0);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recompute the hidden index first so getCount and getItem agree when observers query
            // again.
            findSelectedIndex();
            super.notifyDataSetChanged();
        }
    }
}
