/*
 * Shows a MenuBuilder's items in a modal ListPopupWindow anchored to a view, acting as that menu's
 * MenuPresenter. The constructor registers with the menu, and show() builds a new popup each time,
 * measures row width once, and places the popup relative to the anchor. A global layout listener
 * keeps the popup placed or dismisses it when the anchor disappears. Row clicks go back to the
 * menu through performItemAction, and submenus open a second presenter that shares this callback.
 * When the popup is dismissed, onDismiss clears the popup, closes the menu and removes the layout
 * listener.
 */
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
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;

import androidx.appcompat.R;

/**
 * A presenter that shows a menu in a popup anchored to a view.
 */
public class MenuPopupPresenter implements AdapterView.OnItemClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener, MenuPresenter {
    /**
     * Every row is inflated from this layout and cast to MenuView.ItemView, and to ListMenuItemView when
     * icons are forced, so its root view must be both.
     */
    static final int itemLayout = R.layout.abc_popup_menu_item_layout;

    /**
     * May be null, in which case show() returns false without displaying anything.
     */
    private View anchorView;
    private final MenuBuilder menu;
    private final MenuAdapter adapter;
    private final LayoutInflater inflater;
    private MenuPresenter.Callback callback;
    /**
     * Non-null exactly while this object is registered as a global layout listener; show() uses
     * that to avoid registering twice.
     */
    private ViewTreeObserver treeObserver;
    private final int popupStyleRes;

    private final Context context;
    /**
     * Caches contentWidth across show() calls until updateMenuView() clears it.
     */
    private boolean widthMeasured;

    /**
     * Null until show() and set back to null in onDismiss(), so isShowing() stays false between
     * popups.
     */
    private ListPopupWindow popup;
    /**
     * Upper bound for contentWidth; measureContentWidth() stops early once a row reaches it.
     */
    private final int dropDownWidth;
    private int contentWidth;
    /**
     * Passed to setDropDownGravity in show(); nothing in this class assigns it, so it stays 0.
     */
    private int horizontalOffset = 0;
    /**
     * Created on first measurement and reused so inflated rows get layout params from a parent.
     */
    private ViewGroup measureParent;

    /**
     * Read in getView; onSubMenuSelected sets it through setForceShowIcon2 before showing.
     */
    boolean forceShowIcon;
    /**
     * Chooses the adapter's source list: non-action items when true, visible items otherwise.
     */
    private final boolean showAllItems;
    private final int popupStyleAttr;

    public MenuPopupPresenter(Context context, MenuBuilder menu, View anchorView) {
        // Defaults to not showing all items and to the theme's popupMenuStyle attribute with no
        // fallback style resource.
        this(context, menu, anchorView, false, R.attr.popupMenuStyle);
    }

    public MenuPopupPresenter(
            Context context,
            MenuBuilder menu,
            View anchorView,
            boolean showAllItems,
            int popupStyleAttr
    ) {
        this(context, menu, anchorView, showAllItems, popupStyleAttr, 0);
    }

    public MenuPopupPresenter(
            Context context,
            MenuBuilder menu,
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
        // Half the screen width or the preferred dialog width, whichever is larger; e.g. a 1080 px
        // wide screen gives 540 unless the dimension resolves larger.
        dropDownWidth = Math.max(
                res.getDisplayMetrics().widthPixels / 2,
                res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth)
        );

        this.anchorView = anchorView;
        // Registration makes the menu call updateMenuView and onCloseMenu on this presenter.
        menu.addMenuPresenter(this, context);
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }

    /**
     * Measures each adapter row with unconstrained specs and returns the widest, capped at
     * dropDownWidth.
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
            // A view kept from a different view type must not be passed back as convertView, so it
            // is dropped when the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            // Once a row reaches the cap, the remaining rows cannot change the result.
            if (itemWidth >= dropDownWidth) {
                return dropDownWidth;
            } else if (itemWidth > width) {
                width = itemWidth;
            }
        }
        return width;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Close events for any other menu are ignored; the popup is dismissed before the callback
        // hears of the close.
        if (menu != this.menu) return;

        dismiss();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // Forces the next show() to remeasure, since items may have changed width.
        widthMeasured = false;
        if (adapter != null) {
            // The adapter's override recomputes the hidden expanded item before the list
            // requeries.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCallback(MenuPresenter.Callback cb) {
        callback = cb;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        if (subMenu.hasVisibleItems()) {
            // Built with the three-argument constructor, so the submenu uses the default style
            // attribute and visible items regardless of this presenter's settings.
            MenuPopupPresenter subPopup = new MenuPopupPresenter(context, subMenu, anchorView);
            subPopup.setCallback(callback);

            int size = subMenu.size();
            boolean hasIcon = false;
            // Icons are forced only if at least one visible item has an icon, so rows line up.
            for (int i = 0; i < size; i++) {
                MenuItem item = subMenu.getItem(i);
                if (item.isVisible() && item.getIcon() != null) {
                    hasIcon = true;
                    break;
                }
            }

            subPopup.setForceShowIcon2(hasIcon);

            // The callback is told about the submenu and true is returned only when the popup
            // actually appeared.
            if (subPopup.show()) {
                if (callback != null) {
                    callback.onOpenSubMenu(subMenu);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        // The popup lists the items itself; it has no MenuView to hand out.
        return null;
    }

    /**
     * Dismissing the window triggers onDismiss(), which does the cleanup.
     */
    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onDismiss() {
        // Cleared first, so if closing the menu leads back to onCloseMenu, its dismiss() finds
        // nothing showing and does nothing.
        popup = null;
        menu.close();
        if (treeObserver != null) {
            // The observer saved in show() may have died since; the anchor's current one is
            // fetched because listeners cannot be removed from a dead observer.
            if (!treeObserver.isAlive()) {
                treeObserver = anchorView.getViewTreeObserver();
            }
            treeObserver.removeGlobalOnLayoutListener(this);
            // Cleared so the next show() registers the listener again.
            treeObserver = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Dismisses when the anchor is gone or hidden; otherwise calling show() on a window
        // already showing updates its size and position.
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
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MenuAdapter adapter = this.adapter;
        // getItem maps the list position past the hidden expanded item, so the action goes to the
        // right menu item; flags are 0.
        adapter.menu.performItemAction(adapter.getItem(position), 0);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the MENU key closes the popup and is consumed; every other key
        // passes through.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Must be called before show(), since only rows bound afterwards pick it up.
     */
    public void setForceShowIcon2(boolean forceShow) {
        forceShowIcon = forceShow;
    }

    public boolean show() {
        // A new window is built on every call, with this object as its dismiss and item-click
        // listener.
        popup = new ListPopupWindow(context, null, popupStyleAttr, popupStyleRes);
        popup.setOnDismissListener(this);
        popup.setOnItemClickListener(this);
        popup.setAdapter(adapter);
        // Modal, so the popup takes focus and receives touches and keys.
        popup.setModal(true);

        View anchor = anchorView;
        if (anchor != null) {
            // Registers the layout listener only when not already registered, but always refreshes
            // the observer reference.
            boolean addGlobalListener = treeObserver == null;
            treeObserver = anchor.getViewTreeObserver(); // Refresh to latest
            if (addGlobalListener) treeObserver.addOnGlobalLayoutListener(this);
            popup.setAnchorView(anchor);
            popup.setDropDownGravity(horizontalOffset);
            // Measuring inflates every row, so it runs once until updateMenuView() resets the flag.
            if (!widthMeasured) {
                contentWidth = measureContentWidth();
                widthMeasured = true;
            }
            popup.setContentWidth(contentWidth);
            // The popup is not positioned around the soft keyboard.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            // Shifts the popup up by the anchor height and left so its right edge meets the
            // anchor's. E.g. a 48x48 px anchor, contentWidth 400 and density 2 give y = -48 + 8 =
            // -40 and x = -400 + 48 = -352; before Lollipop, y = -56 and x = -368.
            int y = -anchorView.getHeight() + DisplayUtils.dpToPx(4);
            int x = -contentWidth + anchorView.getWidth();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                y = -anchorView.getHeight() - DisplayUtils.dpToPx(4);
                x = -contentWidth + anchorView.getWidth() - DisplayUtils.dpToPx(8);
            }
            popup.setVerticalOffset(y);
            popup.setHorizontalOffset(x);
            popup.show();
            // The list view exists only after show(), so the key listener is attached afterwards.
            popup.getListView().setOnKeyListener(this);
            return true;
        }
        return false;
    }

    /**
     * Lists menu.getNonActionItems() when showAllItems is set, otherwise menu.getVisibleItems(). The item equal to menu.getExpandedItem(), if
     * any, is hidden by shifting positions past it.
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * Same menu as the outer presenter.
         */
        private MenuBuilder menu;
        /**
         * Index of the expanded item within the menu's non-action items, or -1 when no row is
         * hidden.
         */
        private int selectedIndex = -1;

        public MenuAdapter(MenuBuilder menu) {
            this.menu = menu;
            findSelectedIndex();
        }

        /**
         * Compares by identity and stops at the first match; leaves -1 when there is no expanded
         * item or it is not in the list.
         */
        void findSelectedIndex() {
            final MenuItemImpl expandedItem = MenuPopupPresenter.this.menu.getExpandedItem();
            if (expandedItem != null) {
                ArrayList<MenuItemImpl> items = MenuPopupPresenter.this.menu.getNonActionItems();
                final int count = items.size();
                for (int i = 0; i < count; i++) {
                    final MenuItemImpl item = items.get(i);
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
            ArrayList<MenuItemImpl> items =
                    showAllItems ? menu.getNonActionItems() : menu.getVisibleItems();
            if (selectedIndex < 0) {
                return items.size();
            }
            // One row fewer because the expanded item is skipped.
            return items.size() - 1;
        }

        @Override
        public MenuItemImpl getItem(int position) {
            ArrayList<MenuItemImpl> items =
                    showAllItems ? menu.getNonActionItems() : menu.getVisibleItems();
            // Positions at or past the hidden index shift by one; e.g. with selectedIndex 2,
            // position 1 returns item 1 and position 2 returns item 3.
            if (selectedIndex >= 0 && position >= selectedIndex) {
                position++;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no view is recycled; the parent supplies layout params, and
                // attaching is left to the list.
                convertView =
                        inflater.inflate(itemLayout, parent, false);
            }

            final MenuView.ItemView itemView = (MenuView.ItemView) convertView;
            if (forceShowIcon) {
                ((ListMenuItemView) convertView).setForceShowIcon(true);
            }
            // Binds the row to the item at this adapter position, after the shift past the hidden
            // item.
            itemView.initialize(getItem(position), 0);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputed before observers are notified, so getCount and getItem already agree with
            // the current expanded item.
            findSelectedIndex();
            super.notifyDataSetChanged();
        }
    }
}
