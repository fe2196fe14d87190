/*
 * Shows a three-item menu in a popup anchored to a button. It checks the listed items, then
 * follows a tap through to the item's listener and the popup closing.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupPresenterTest {

    @Test
    public void listsTheMenuAtItsAnchorAndRunsTheItemTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme gives the menu views the attributes they look up.
        Context context = new ContextThemeWrapper(activity, R.style.AppTheme);
        FrameLayout root = new FrameLayout(context);
        Button anchor = new Button(context);
        root.addView(anchor, 200, 96);
        activity.setContentView(root);
        // Runs pending main-thread work so the anchor is laid out and attached before the popup is
        // shown against it.
        shadowOf(Looper.getMainLooper()).idle();

        List<CharSequence> tapped = new ArrayList<>();
        MenuBuilder menu = new MenuBuilder(context);
        for (String title : new String[] {"Rename", "Share", "Delete"}) {
            // List.add returns true, so each listener records its item's title and also reports
            // the click as handled.
            menu.add(title).setOnMenuItemClickListener(item -> tapped.add(item.getTitle()));
        }
        MenuPopupPresenter presenter = new MenuPopupPresenter(context, menu, anchor);

        assertTrue(presenter.show());
        assertTrue(presenter.isShowing());
        // Robolectric records the popup windows the application shows, so the latest one is the
        // presenter's.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Share", ((MenuItem) list.getAdapter().getItem(1)).getTitle());

        // Position 1 is the second item, Share.
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("Share"), tapped);
        // Tapping an item is expected to close the popup.
        assertFalse(presenter.isShowing());
    }
}
