/*
 * Stand-in for the WhatsNew help-cards fragment: a fragment with a title that shows its cards one
 * after the other; its button moves to the next card, and after the last one the fragment removes
 * itself. Maven Central serves whatsnew 0.1.7, but its item layouts are NORMAL and LIKE_IOS, not the
 * ONE the app asks for, and it lists all items in one dialog.
 */
package io.github.tonnyl.whatsnew;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import io.github.tonnyl.whatsnew.item.WhatsNewItem;
import io.github.tonnyl.whatsnew.util.ItemLayoutOption;
import io.github.tonnyl.whatsnew.util.PresentationOption;

/**
 * This extends Fragment, not DialogFragment as the library's WhatsNew does, so the cards appear in
 * whatever container the caller adds the fragment to rather than in a dialog of their own.
 */
public class WhatsNew extends Fragment {

    private List<WhatsNewItem> cards;
    private int backgroundColor = 0xFFFFFFFF;
    private String titleText;
    private String buttonText;
    private int titleColor = 0xFF000000;
    private int textColor = 0xFF000000;
    private int buttonColor = 0xFF000000;
    private int iconTint;
    private int shown;
    private TextView cardTitle;
    private TextView cardText;
    private Button button;

    public static WhatsNew newInstance(WhatsNewItem... cards) {
        WhatsNew fragment = new WhatsNew();
        fragment.cards = Arrays.asList(cards);
        return fragment;
    }

    /** Presentation option: DEBUG, the only one, presents the cards every time. */
    public void setPresentationOption(PresentationOption presentation) {
    }

    /** Card layout: ONE, the only one, shows one card at a time. */
    public void setItemLayoutOption(ItemLayoutOption layout) {
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /** Colour of the title. */
    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /** Colour of the cards' texts. */
    public void setItemContentColor(int color) {
        this.textColor = color;
    }

    /** Colour of the button text. */
    public void setButtonTextColor(int color) {
        this.buttonColor = color;
    }

    /** Tint of the cards' icons. */
    public void setIconColor(int color) {
        this.iconTint = color;
    }

    /** Readies the cards for this screen: they start again from the first one (DEBUG). */
    public void presentAutomatically(Activity activity) {
        // This only rewinds to the first card and shows nothing, whereas the library's
        // presentAutomatically shows the dialog itself, so here the caller must add the fragment
        // to the activity.
        shown = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        root.setPadding(pad, pad, pad, pad);
        root.setClickable(true);

        TextView title = new TextView(getContext());
        title.setText(titleText);
        title.setTextColor(titleColor == backgroundColor ? textColor : titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        cardTitle = new TextView(getContext());
        cardTitle.setTextColor(textColor);
        cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cardTitle.setCompoundDrawablePadding(pad / 2);
        cardTitle.setPadding(0, pad, 0, pad / 2);
        root.addView(cardTitle);

        cardText = new TextView(getContext());
        cardText.setTextColor(textColor);
        root.addView(cardText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        button = new Button(getContext());
        button.setText(buttonText);
        button.setTextColor(buttonColor == backgroundColor ? textColor : buttonColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown++;
                if (shown < cards.size()) {
                    showCard();
                } else {
                    close();
                }
            }
        });
        root.addView(button);
        showCard();
        return root;
    }

    private void showCard() {
        WhatsNewItem card = cards.get(shown);
        cardTitle.setText(card.title);
        cardText.setText(card.content);
        cardTitle.setCompoundDrawablesWithIntrinsicBounds(card.icon, 0, 0, 0);
        if (card.icon != 0 && iconTint != 0 && iconTint != backgroundColor) {
            cardTitle.getCompoundDrawables()[0].mutate().setTint(iconTint);
        }
    }

    private void close() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
