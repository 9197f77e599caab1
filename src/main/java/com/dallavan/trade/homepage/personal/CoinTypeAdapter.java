/*
 * Renders asset-type codes as list rows whose text depends on a type code given at construction.
 * 536 formats the coin_deposit string with the code and 537 the coin_withdraw string. 541 shows
 * the bank_card label for "CNY" and the coin_address string for any other code. Rows reuse their
 * views through a ViewHolder kept in the view tag.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.trade.R;

import java.util.List;

public class CoinTypeAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    /**
     * Any value other than 536, 537 or 541 leaves the row text as the layout or a recycled row set
     * it.
     */
    private int type;

    public CoinTypeAdapter(Context context, List<String> items, int type) {
        this.items = items;
        this.context = context;
        this.type = type;
    }

    public String getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so click handlers must rely on the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_coin_type, null);
            viewHolder.text = convertView.findViewById(R.id.tv_item);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String itemType = getItemAt(position);
        if (type == 536) {
            viewHolder.text.setText(String.format(context.getString(R.string.coin_deposit), itemType));
        } else if (type == 537) {
            viewHolder.text.setText(String.format(context.getString(R.string.coin_withdraw), itemType));
        } else if (type == 541) {
            if (itemType.equals("CNY")) {
                viewHolder.text.setText(context.getString(R.string.bank_card));
            } else {
                viewHolder.text.setText(String.format(context.getString(R.string.coin_address), itemType));
            }
        }
        // The divider is hidden under the last row only.
        viewHolder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        View divider;
    }
}
