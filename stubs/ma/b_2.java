/*
 * Stand-in for the coloured-header dialog library's choice dialog (not on Maven Central): a list
 * of items from an adapter; a tap reports the item and its position, then closes the dialog.
 */
package ma;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class b_2 extends HeaderDialog<b_2> {

    /** Told which item was picked. */
    public interface c_2<T> {
        void a(int position, T item);
    }

    private ArrayAdapter<?> adapter;
    private c_2<?> listener;

    public b_2(Context context) {
        super(context, 0);
    }

    public <T> b_2 v(ArrayAdapter<T> adapter, c_2<T> listener) {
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
                if (listener != null) ((c_2<Object>) listener).a(position, adapter.getItem(position));
                dialog.dismiss();
            }
        });
        body.addView(list);
    }
}
