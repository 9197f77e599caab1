/*
 * ListView adapter that shows each string of a list in the single TextView of the item_common_menu
 * layout. Recycled rows are reused through a ViewHolder stored in the view's tag. The list is kept
 * by reference, so changes made to it by the caller show up after the usual BaseAdapter
 * data-change notification.
 */
package com.dallavan.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.trade.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;

    public MenuAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder. A recycled row already carries its holder
        // in its tag, which the lines below read.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_menu, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemText = convertView.findViewById(R.id.tv_item);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.itemText.setText(getItemText(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView itemText;
    }
}
