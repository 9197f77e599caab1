/*
 * Builds rows for the user's bank cards plus one trailing row that offers to add a card, using two
 * view types so each kind of row is recycled only into its own kind. Card rows show the bank name,
 * card number, a default marker, a logo and a background tinted with the bank's color, and tapping
 * the verify area starts CommonActivity. getBank and getItem index the card list directly, so they
 * hold only for positions below the card count.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallavan.trade.R;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.security.CommonActivity;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
    private List<UserBank> banks;
    private LayoutInflater inflater;
    private Context context;

    public BankCardAdapter(Context context, List<UserBank> banks){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.banks = banks;
    }

    public UserBank getBank(int position){
        return banks.get(position);
    }

    @Override
    public int getCount() {
        // One row beyond the cards: with 3 cards the count is 4, and position 3 is the add row.
        return banks.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for card positions; the last position is the add row and has no UserBank
        // behind it.
        return getBank(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, 0 for cards and 1 for the add row, so
        // recycled views never cross between the two layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add row, so an empty card list yields a single row of type
        // 1.
        if(position == getCount() -1){
            return  1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder holder;
       switch (getItemViewType(position)){
           case 1:
               // The add row has no holder, and its text is set only when it is first inflated
               // because a recycled type-1 view already carries it.
               if(convertView == null){
                   convertView = inflater.inflate(R.layout.item_add_wallet_address,null);
                   TextView addTv = convertView.findViewById(R.id.tv_add);
                   addTv.setText(R.string.add_bank_card);
               }
               break;
           default:
               if(convertView == null){
                   holder = new BankCardAdapter.BankCardViewHolder();
                   convertView = inflater.inflate(R.layout.item_bank_card,null);
                   holder.nameText = convertView.findViewById(R.id.bank_name_tv);
                   holder.defaultText = convertView.findViewById(R.id.default_tv);
                   holder.defaultIcon = convertView.findViewById(R.id.iv_default);
                   holder.cardIdText = convertView.findViewById(R.id.bank_card_id_tv);
                   holder.cardLayout = convertView.findViewById(R.id.rl_card);
                   holder.bankLogo = convertView.findViewById(R.id.bank_icon_iv);
                   holder.verifyLayout = convertView.findViewById(R.id.rl_go_verified);
                   convertView.setTag(holder);
               }else{
                   holder = (BankCardAdapter.BankCardViewHolder) convertView.getTag();
               }
               UserBank bank = getBank(position);
               holder.nameText.setText(bank.getBank_name());
               holder.cardIdText.setText(bank.getCard_no());
               // INVISIBLE rather than GONE keeps the marker's space, so rows with and without the
               // default mark keep the same layout.
               holder.defaultText.setVisibility(bank.is_default() ? View.VISIBLE : View.INVISIBLE);
               holder.defaultIcon.setVisibility(bank.is_default() ? View.VISIBLE : View.INVISIBLE);

               Drawable drawable = null;
               // From API 16 the card-shaped background drawable is tinted with the bank color
               // through SRC_ATOP, and below that a plain color is set. The color string gets a
               // "#" prefix, so "1E88E5" becomes "#1E88E5", and Color.parseColor throws
               // IllegalArgumentException for anything that is not valid hex.
               if(Build.VERSION.SDK_INT >= 16){
                   drawable = context.getResources().getDrawable(R.drawable.bg_bank_card);
                   drawable.setColorFilter(Color.parseColor("#" + bank.getBank_color()), PorterDuff.Mode.SRC_ATOP);
                   holder.cardLayout.setBackground(drawable);
               }else{
                   holder.cardLayout.setBackgroundColor(Color.parseColor("#" + bank.getBank_color()));
               }
               holder.bankLogo.setImageURI(bank.getBank_logo());
               // A new listener is set on every bind and replaces the one from the row's earlier
               // use; the value 545 is passed through unchanged as the fragment_type extra.
               holder.verifyLayout.setOnClickListener(v -> {
                   Intent intent = new Intent(context, CommonActivity.class);
                   intent.putExtra("fragment_type", 545);
                   context.startActivity(intent);
               });
           break;
       }
        return convertView;
    }
    static class BankCardViewHolder {
        TextView nameText;
        ImageView defaultIcon;
        RelativeLayout cardLayout;
        TextView defaultText;
        TextView cardIdText;
        SimpleDraweeView bankLogo;
        RelativeLayout verifyLayout;
    }
}
