/*
 * Renders the user's bank cards in a ListView, one card per row with name, number, default marker,
 * logo and a background tinted with the bank's colour. getView reuses row views through a
 * BankCardViewHolder kept in each view's tag, so the view lookups run once per inflated row. The
 * list passed in is read on every call, so the owner's changes show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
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

import java.util.List;

public class UserBankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<UserBank> banks;

    public UserBankAdapter(Context context, List<UserBank> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.banks = data;
    }

    public UserBank getUserBank(int position) {
        return banks.get(position);
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserBank(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder holder;
        if (convertView == null) {
            holder = new BankCardViewHolder();
            // With a null parent, the layout_ attributes on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_bank_card, null);
            holder.bankNameView = convertView.findViewById(R.id.bank_name_tv);

            holder.defaultView = convertView.findViewById(R.id.default_tv);
            holder.cardNumberView = convertView.findViewById(R.id.bank_card_id_tv);
            holder.cardLayout = convertView.findViewById(R.id.rl_card);
            holder.logoView = convertView.findViewById(R.id.bank_icon_iv);
            holder.defaultIconView = convertView.findViewById(R.id.iv_default);

            // Stored in the tag so a recycled convertView gets its holder back below without new
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (BankCardViewHolder) convertView.getTag();
        }

        UserBank bank = getUserBank(position);
        holder.bankNameView.setText(bank.getBank_name());
        holder.cardNumberView.setText(bank.getCard_no());

        // INVISIBLE rather than GONE keeps the markers' space, so default and other rows share one
        // layout.
        holder.defaultView.setVisibility(bank.is_default() ? View.VISIBLE : View.INVISIBLE);
        holder.defaultIconView.setVisibility(bank.is_default() ? View.VISIBLE : View.INVISIBLE);

        // On JELLY_BEAN and later, the card drawable is tinted with SRC_ATOP, which keeps its
        // shape and paints the colour over its pixels; older versions get a flat background colour
        // instead. A '#' is prefixed, so getBank_color must be bare hex such as "FF0000";
        // Color.parseColor throws IllegalArgumentException on anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg_bank_card);
            drawable.setColorFilter(Color.parseColor("#" + bank.getBank_color()), PorterDuff.Mode.SRC_ATOP);
            holder.cardLayout.setBackground(drawable);
        } else {
            holder.cardLayout.setBackgroundColor(Color.parseColor("#" + bank.getBank_color()));
        }
        // The drawee view loads the logo from this URI string.
        holder.logoView.setImageURI(bank.getBank_logo());

        return convertView;
    }

    static class BankCardViewHolder {
        TextView bankNameView;
        TextView cardNumberView;
        TextView defaultView;
        ImageView defaultIconView;
        SimpleDraweeView logoView;
        RelativeLayout cardLayout;
    }
}
