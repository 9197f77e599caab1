/*
 * Supplies list rows for a list of Bank objects, each row showing the bank's name and loading its
 * logo from the URI the bank holds into a SimpleDraweeView. The list is kept by reference, so a
 * caller that changes it must call notifyDataSetChanged before the rows update.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallavan.trade.R;
import com.dallavan.trade.model.Bank;

import java.util.List;

public class BankAdapter extends BaseAdapter {
    private List<Bank> banks;
    private Context context;

    public BankAdapter(Context context, List<Bank> banks){
        this.banks = banks;
        this.context = context;
    }

    /**
     * Typed accessor used by getItem and getView; a position outside 0..size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public Bank getBank(int position){
        return banks.get(position);
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return getBank(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankAdapter.BankViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are cached in a holder stored as the view's tag; recycled rows read that tag
        // back and skip findViewById.
        if(convertView == null){
            holder = new BankAdapter.BankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank,null);
            holder.nameText = convertView.findViewById(R.id.bank_name_tv);
            holder.logoView = convertView.findViewById(R.id.dv_icon);
            convertView.setTag(holder);
        }else{
            holder= (BankAdapter.BankViewHolder) convertView.getTag();
        }
        Bank bank = getBank(position);
        holder.nameText.setText(bank.getName());
        holder.logoView.setImageURI(bank.getLogo());
        return convertView;
    }
    static class BankViewHolder{
        TextView nameText;
        SimpleDraweeView logoView;
    }
}
