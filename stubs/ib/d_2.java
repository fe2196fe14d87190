/*
 * Stand-in for the quick-action popup library (not on Maven Central; the tree calls it ib.d_2):
 * lists its items in a popup at the anchor view, with the background, text and divider colours it
 * was given, and reports the item tapped.
 */
package ib;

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

public class d_2 {

    /** Told which item was tapped. */
    public interface d_3 {
        void a(a_2 item);
    }

    private final Context context;
    private final int orientation;
    private final List<a_2> items = new ArrayList<>();
    private Integer backgroundColor;
    private Integer textColor;
    private Integer dividerColor;
    private boolean dividers;
    private d_3 listener;
    private PopupWindow popup;

    /** orientation: 1 lists the items one below the other, 0 side by side. */
    public d_2(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void i(a_2... items) {
        for (a_2 item : items) this.items.add(item);
    }

    /** Text colour resource. */
    public void n(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
    }

    /** Text colour. */
    public void o(int color) {
        textColor = color;
    }

    /** Divider colour resource. */
    public void p(int colorRes) {
        dividerColor = ContextCompat.getColor(context, colorRes);
    }

    /** Whether dividers separate the items. */
    public void q(boolean dividers) {
        this.dividers = dividers;
    }

    public void r(d_3 listener) {
        this.listener = listener;
    }

    /** Divider colour. */
    public void t(int color) {
        dividerColor = color;
    }

    /** Background colour resource. */
    public void u(int colorRes) {
        backgroundColor = ContextCompat.getColor(context, colorRes);
    }

    /** Shows the items at the anchor. */
    public void v(View anchor) {
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (backgroundColor != null) list.setBackgroundColor(backgroundColor);
        for (int n = 0; n < items.size(); n++) {
            final a_2 item = items.get(n);
            if (n > 0 && dividers) {
                View divider = new View(context);
                if (dividerColor != null) divider.setBackgroundColor(dividerColor);
                list.addView(divider, orientation == 1
                        ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView text = new TextView(context);
            text.setText(item.c());
            text.setPadding(pad, pad, pad, pad);
            if (textColor != null) text.setTextColor(textColor);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) listener.a(item);
                }
            });
            list.addView(text);
        }
        popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(backgroundColor != null ? backgroundColor : 0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
