/*
 * Stand-in for LovelyDialog's choice dialog (not on Maven Central): a list of items from an adapter;
 * a tap reports the item and its position, then closes the dialog.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LovelyChoiceDialog extends AbsLovelyDialog<LovelyChoiceDialog> {

    /** Told which item was picked. */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private ArrayAdapter<?> adapter;
    private OnItemSelectedListener<?> listener;

    public LovelyChoiceDialog(Context context) {
        super(context, 0);
    }

    public <T> LovelyChoiceDialog setItems(ArrayAdapter<T> adapter, OnItemSelectedListener<T> listener) {
        this.adapter = adapter;
        this.listener = listener;
        return this;
    }

    @Override
    void addBody(LinearLayout body) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) ((OnItemSelectedListener<Object>) listener).onItemSelected(position, adapter.getItem(position));
                dialog.dismiss();
            }
        });
        body.addView(list);
    }
}
