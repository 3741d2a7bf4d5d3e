/*
 * Feeds a ListView from a SparseArray of menu items keyed by id. SparseArray keeps its keys in
 * ascending order, so list position i holds the i-th smallest id. getItem and getItemId read the
 * value and key at that position. addItem and removeItem change the array and then notify the list
 * so it redraws.
 */
package sidemenu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import applib.Ids;
import applib.Layouts;

/**
 * The side menu's entries, ordered by their ids; a tap on one calls onItemClicked with its id.
 */
public class SideMenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's array is used directly, so changes the caller makes elsewhere show up here at
     * the next redraw.
     */
    private final SparseArray<SideMenuItem> items;

    public SideMenuAdapter(Context context, SparseArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * This method does nothing here. A subclass overrides it to act on the tapped entry's id.
     */
    public void onItemClicked(int id) {
    }

    public void addItem(int id, SideMenuItem item) {
        // Putting an id that already exists replaces that entry instead of adding a second one.
        items.put(id, item);
        notifyDataSetChanged();
    }

    public void removeItem(int id) {
        items.remove(id);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field and the click listener are set again below.
        // Otherwise the row would keep the previous entry's state.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(Layouts.sideMenuItem, parent, false);
        SideMenuItem item = getItem(position);
        TextView title = view.findViewById(Ids.menuItemTitle);
        title.setText(item.title);
        title.setTypeface(null, item.highlighted ? Typeface.BOLD : Typeface.NORMAL);
        ((ImageView) view.findViewById(Ids.menuItemIcon)).setImageDrawable(item.icon);
        // The id is captured at bind time. A tap then reports the entry this row showed, even if
        // positions shift later.
        final int id = items.keyAt(position);
        view.setOnClickListener(v -> onItemClicked(id));
        return view;
    }
}
