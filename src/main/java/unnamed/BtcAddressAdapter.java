/*
 * Lists saved coin addresses, followed by a trailing row that offers to add one for the coin type
 * given at construction. Address rows show a remark, the address and a default marker, and the two
 * kinds of row use separate view types. Positions map straight onto the address list, so the last
 * position has no address of its own.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.BtcAddress;

import java.util.List;

public class BtcAddressAdapter extends BaseAdapter {
    private List<BtcAddress> addresses;
    private Context context;
    private LayoutInflater inflater;
    private String coinType;
    public BtcAddressAdapter(Context context, List<BtcAddress> addresses, String coinType){
        this.addresses = addresses;
        this.context = context;
        this.coinType = coinType;
        inflater = LayoutInflater.from(context);
    }
    public BtcAddress getAddress(int position){
        return addresses.get(position);
    }

    @Override
    public int getCount() {
        // One row beyond the addresses: with 2 addresses the count is 3, and position 2 is the add
        // row.
        return addresses.size()+ 1;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add row, so an empty list still shows the add row at
        // position 0.
        if(position == getCount() -1){
            return  1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    BtcAddressViewHolder holder;
        switch (getItemViewType(position)){
            case 1:
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.item_add_wallet_address,null);
                    TextView addTv = convertView.findViewById(R.id.tv_add);
                    // coinType fills the placeholder in the add_btc_address format string. The
                    // text is set only on inflation because coinType is fixed for the adapter's
                    // life, so a recycled add row already shows it.
                    String text = String.format(context.getString(R.string.add_btc_address), coinType);
                    addTv.setText(text);
                }
                break;
            default:
                // Because the view types are kept apart, a recycled view reaching this branch
                // always carries a BtcAddressViewHolder tag, never an add row without one.
                if(convertView == null){
                    holder = new BtcAddressAdapter.BtcAddressViewHolder();
                    convertView = inflater.inflate(R.layout.item_btc_address,null);
                    holder.remarkText = convertView.findViewById(R.id.btc_remarks_tv);
                    holder.defaultText = convertView.findViewById(R.id.default_tv);
                    holder.defaultIcon = convertView.findViewById(R.id.iv_default);
                    holder.addressText = convertView.findViewById(R.id.btc_address_tv);
                    convertView.setTag(holder);
                }else{
                    holder = (BtcAddressAdapter.BtcAddressViewHolder) convertView.getTag();
                }
                BtcAddress address = getAddress(position);
                holder.remarkText.setText(address.getRemark());
                holder.addressText.setText(address.getCoin_address());
                // Both marker views follow is_default together, and INVISIBLE keeps their space so
                // rows stay aligned.
                holder.defaultText.setVisibility(address.is_default() ? View.VISIBLE : View.INVISIBLE);
                holder.defaultIcon.setVisibility(address.is_default() ? View.VISIBLE : View.INVISIBLE);
                break;
        }
        return convertView;
    }

    private static class BtcAddressViewHolder {
        TextView remarkText;
        TextView defaultText;
        ImageView defaultIcon;
        TextView addressText;
    }
}
