/*
 * Stand-in for the QuickAction popup (not on Maven Central): lists its items in a popup at the
 * anchor view, with the background, text and divider colours it was given, and reports the item
 * tapped.
 */
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /** Told which item was tapped. */
    public interface OnActionItemClickListener {
        void onItemClick(ActionItem item);
    }

    private final Context context;
    private final int orientation;
    private final List<ActionItem> items = new ArrayList<>();
    private Integer backgroundColor;
    private Integer textColor;
    private Integer dividerColor;
    private boolean dividers;
    private OnActionItemClickListener listener;
    private PopupWindow popup;

    /** orientation: VERTICAL lists the items one below the other, HORIZONTAL side by side. */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(ActionItem... items) {
        for (ActionItem item : items) this.items.add(item);
    }

    /** Text colour resource. */
    public void setTextColorRes(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
    }

    /** Text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Divider colour resource. */
    public void setDividerColorRes(int colorRes) {
        dividerColor = ContextCompat.getColor(context, colorRes);
    }

    /** Whether dividers separate the items. */
    public void setEnabledDivider(boolean dividers) {
        this.dividers = dividers;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Divider colour. */
    public void setDividerColor(int color) {
        dividerColor = color;
    }

    /** Background colour resource. */
    public void setColorRes(int colorRes) {
        backgroundColor = ContextCompat.getColor(context, colorRes);
    }

    /** Shows the items at the anchor. */
    public void show(View anchor) {
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (backgroundColor != null) list.setBackgroundColor(backgroundColor);
        for (int n = 0; n < items.size(); n++) {
            final ActionItem item = items.get(n);
            if (n > 0 && dividers) {
                View divider = new View(context);
                if (dividerColor != null) divider.setBackgroundColor(dividerColor);
                list.addView(divider, orientation == VERTICAL
                        ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setPadding(pad, pad, pad, pad);
            if (textColor != null) text.setTextColor(textColor);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) listener.onItemClick(item);
                }
            });
            list.addView(text);
        }
        popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(backgroundColor != null ? backgroundColor : 0));
        popup.setOutsideTouchable(true);
        // The popup always drops down under the anchor with no arrow, whereas the QuickAction
        // library draws an arrow pointing at the anchor and opens above or below it as room
        // allows.
        popup.showAsDropDown(anchor);
    }
}
