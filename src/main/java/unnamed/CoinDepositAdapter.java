/*
 * Binds a shared list of deposit rows and month header rows to a RecyclerView, with one footer row
 * after the last item. The owner fills the list, sets hasNextPage and then calls
 * notifyDataSetChanged. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands each row to the header binder, the deposit binder or
 * the footer branch. Deposit binding formats the time, sets the status text, colour and arrow from
 * the status string, and hides the divider before a header or the footer. Tapping a deposit that
 * has an explorer link opens CommonActivity with that link.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.CoinDepositInfo;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Rows are deposits (type 0) and month headers (type 1) taken from items, plus a loading footer
 * (type 2) after the last item. The list is kept by reference, so the owner's changes appear after
 * it calls notifyDataSetChanged.
 */
public class CoinDepositAdapter extends RecyclerView.Adapter {

    /**
     * Edited in place by the owner. getType() on each element gives the row kind, and type 0
     * elements hold a CoinDepositInfo in getData().
     */
    private List<HistoryItem<CoinDepositInfo>> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor and never changed, so every bind uses the same target.
     */
    private int canWithdrawConfirm;
    /**
     * Starts false, so the footer shows the no-more-pages text until setHasNextPage(true) is
     * called.
     */
    private boolean hasNextPage;

    /**
     * canWithdrawConfirm is the confirmation target shown in the status text of confirming and
     * finished deposits.
     */
    public CoinDepositAdapter(Context context, List<HistoryItem<CoinDepositInfo>> items, int canWithdrawConfirm){
        this.items = items;
        this.context = context;
        // Built once from the given context and reused by onCreateViewHolder for every row.
        inflater = LayoutInflater.from(this.context);
        this.canWithdrawConfirm = canWithdrawConfirm;
    }

    /**
     * Header items are read only for their time; getData() is never touched, so a header needs no
     * payload.
     */
    private void bindMonthHeader(MonthViewHolder holder, HistoryItem item){
        // Only the month number ("MM") of the header's timestamp is inserted into month_format.
        String text = String.format(context.getResources().getString(R.string.month_format), TimeUtils.formatTimestamp((long) item.getTime(), "MM"));
        holder.monthView.setText(text);
    }

    private void bindDepositItem(DepositViewHolder holder, HistoryItem item, int position) {
        // The cast relies on type 0 rows holding a CoinDepositInfo. info is final so the click
        // listener below can capture it.
        final CoinDepositInfo info = (CoinDepositInfo) item.getData();
        // The time goes through BigDecimal's plain string so scientific notation also parses; the
        // long cast drops any fraction, e.g. 1500000000.75 becomes 1500000000.
        double timestamp = Double.valueOf(new BigDecimal(info.getCreate_time()).toPlainString());
        // Both labels come from the same truncated value, so the time and the day always describe
        // the same moment.
        holder.timeView.setText(TimeUtils.formatTimestamp((long) timestamp, "HH:mm"));
        holder.dayView.setText(TimeUtils.formatTimestamp((long) timestamp, "MM-dd"));
        holder.amountView.setText(info.getActual_amount_display());
        // The remark and the address are joined with no separator.
        holder.remarkView.setText(info.getRemark() + info.getCoin_address_display());
        holder.statusView.setText(info.getStatus_display());
        // Holders are recycled, so the arrow, the revoke label and the status colour are reset
        // here; only processing, confirming and finish show the arrow again, only audit the label.
        // Any other status keeps the server's status_display text.
        holder.arrowView.setVisibility(View.GONE);
        holder.revokedView.setVisibility(View.GONE);
        holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
        // Matching is exact and case-sensitive. A status with no case keeps the reset values from
        // the three lines above.
        switch (info.getStatus()){
            case "cancel":
                // cancel sets the same values as the reset above, so a cancelled row looks like a
                // row with an unknown status.
                holder.revokedView.setVisibility(View.GONE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
                break;
            case "audit":
                // audit is the only status that shows the revoke label and uses text_color13; its
                // arrow stays hidden.
                holder.revokedView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color13));
                break;
            case "processing":
                // Processing shows only the current confirmation count.
                holder.statusView.setText(String.format(context.getString(R.string.desposit_confirming), info.getConfirmations()));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
            case "confirming":
                // Confirming shows the current count against canWithdrawConfirm.
                holder.statusView.setText(String.format(context.getString(R.string.deposit_finish), info.getConfirmations(), canWithdrawConfirm));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
            case "finish":
                // A finished deposit shows the target in both slots, the first as a string.
                holder.statusView.setText(String.format(context.getString(R.string.deposit_finish), String.valueOf(canWithdrawConfirm), canWithdrawConfirm));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
        }
        // The divider is hidden when a header or the footer follows, so each month group ends
        // without a line. position + 1 never overflows, because the last deposit is always
        // followed by the footer.
        holder.dividerView.setVisibility(this.isNextItemHeader(position)? View.GONE : View.VISIBLE);

        // Each bind sets a new listener, which replaces the one left by the row this recycled
        // holder showed before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = info.getExplorer();
                // Rows without an explorer link do nothing on click.
                if (!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(context, CommonActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("fragment_type", 554);
                    context.startActivity(intent);
                }
            }
        });

    }

    // view type 2 is the loading footer, 1 a month header
    private boolean isNextItemHeader(int position){
        // For the last deposit, position + 1 is the footer index. getItemViewType returns 2 there
        // before it would read items, so no out-of-range read happens.
        int nextViewType = this.getItemViewType(position + 1);
        if (nextViewType == 2 || nextViewType == 1){
            return true;
        }
        return false;
    }

    /**
     * Takes effect only when the footer is bound again, which is why it is set before
     * notifyDataSetChanged.
     */
    public void setHasNextPage(boolean hasNextPage){
        this.hasNextPage = hasNextPage;
    }

    // one extra row for the loading footer
    @Override
    public int getItemCount() {
        // An empty list shows no footer either; 3 items give 4 rows.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is always the footer, whatever type the item at that index has.
        if (position == this.getItemCount() - 1){
            // With 3 items, positions 0 to 2 come from items and position 3 returns 2.
            return 2;
        }else {
            // Row kinds come from the types the owner gave the items when it built the list.
            return items.get(position).getType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The branch is chosen by view type, and onCreateViewHolder made this holder for the same
        // type, so each cast matches its holder class.
        int viewType = this.getItemViewType(position);
        switch (viewType){
            case 0:
                bindDepositItem((DepositViewHolder) holder, items.get(position), position);
                break;
            case 1:
                bindMonthHeader((MonthViewHolder) holder, items.get(position));
                break;
            case 2:
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                // hasNextPage is set by the owner before notifyDataSetChanged, so the footer binds
                // with the current value.
                if (this.hasNextPage){
                    loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingHolder.loadingText.setText(R.string.loading_data);
                }else {
                    loadingHolder.progressBar.setVisibility(View.GONE);
                    loadingHolder.loadingText.setText(R.string.has_not_next_page);
                }
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 0:
                // Deposit rows use the item_coin_withdraw layout. DepositViewHolder looks up its
                // ids in that layout.
                holder = new DepositViewHolder(inflater.inflate(R.layout.item_coin_withdraw, parent, false));
                break;
            case 1:
                holder = new MonthViewHolder(inflater.inflate(R.layout.item_asset_change_log_header, parent, false));
                break;
            case 2:
                holder =new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
                break;
        }

        return holder;
    }


    /**
     * Holds the views of one deposit row. They are looked up once per holder, so binding does not
     * search the view tree again.
     */
    class DepositViewHolder extends RecyclerView.ViewHolder{

        private TextView dayView;
        private TextView timeView;
        private TextView amountView;
        private TextView remarkView;
        private TextView revokedView;
        private TextView statusView;
        private View dividerView;
        private View rootView;
        private ImageView arrowView;

        public DepositViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.tv_day);
            timeView = itemView.findViewById(R.id.tv_time);
            amountView = itemView.findViewById(R.id.tv_amount);
            remarkView = itemView.findViewById(R.id.tv_remark);
            // The remark row is hidden when the holder is created and is never made visible in
            // this adapter.
            remarkView.setVisibility(View.GONE);
            revokedView = itemView.findViewById(R.id.tv_revoked);
            statusView = itemView.findViewById(R.id.tv_status);
            dividerView = itemView.findViewById(R.id.divider);
            // revokedView starts hidden; only the cancel and audit statuses set it again.
            revokedView.setVisibility(View.GONE);
            // rl_root is the view that bindDepositItem gives the explorer click listener.
            rootView = itemView.findViewById(R.id.rl_root);
            arrowView = itemView.findViewById(R.id.iv_right_arrow);
        }
    }

    /**
     * Header row holder; only the month text is bound.
     */
    class MonthViewHolder extends RecyclerView.ViewHolder{

        private TextView monthView;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.tv_month);
        }
    }
}
