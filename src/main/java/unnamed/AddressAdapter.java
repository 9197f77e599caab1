/*
 * Adapts a list of BtcAddress records to a list view, one row per address showing its remark and
 * its coin address. Each row is inflated once and recycled afterwards, with a view holder kept in
 * the row's tag so later binds skip the lookups. The adapter keeps a reference to the list it is
 * given, not a copy.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.BtcAddress;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private List<BtcAddress> addresses;
    private Context context;

    public AddressAdapter(Context context, List<BtcAddress> addresses) {
        this.addresses = addresses;
        this.context = context;
    }

    public BtcAddress getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // A null convertView means there is no row to reuse. The inflate uses parent for layout
        // params without attaching, since the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
            holder = new AddressViewHolder();
            holder.aliasView = convertView.findViewById(R.id.tv_alias);
            holder.addressView = convertView.findViewById(R.id.tv_address);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        BtcAddress address = addresses.get(position);
        holder.aliasView.setText(address.getRemark());
        holder.addressView.setText(address.getCoin_address());
        // Only the last row loses its divider, e.g. with 3 addresses just position 2 has none.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Child views of one row, found once and stored in that row's tag.
     */
    private class AddressViewHolder {

        private TextView aliasView;

        private TextView addressView;

        private View dividerView;
    }

}
