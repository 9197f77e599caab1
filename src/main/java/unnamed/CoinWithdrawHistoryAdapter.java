/*
 * Adapts a list of HistoryItem into a withdrawal history list, where type 0 is a withdrawal row
 * and type 1 a month header. One extra footer of type 2 follows them when the list is non-empty.
 * getItemCount adds that footer, and getItemViewType gives it type 2 while taking every other type
 * from the item itself. onCreateViewHolder and onBindViewHolder switch on the same codes. Rows map
 * a status string to a label, color, revoke text and arrow; revoke taps go to the listener and row
 * taps open the explorer link. setLoading only changes the footer text on its next bind.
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
import com.dallavan.trade.model.httpbody.CoinWithdrawHistory;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Raw RecyclerView.Adapter, so holders are cast to their concrete types in onBindViewHolder.
 */
public class CoinWithdrawHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from the constructor, so whoever changes the list must notify the adapter.
     */
    private List<HistoryItem<CoinWithdrawHistory>> items;
    private LayoutInflater inflater;
    private Context context;
    private OnRevokeListener revokeListener;
    /**
     * Read only when the footer is bound. setLoading alone does not rebind anything.
     */
    private boolean isLoading;

    /**
     * Receives the coin_withdraw_id of the row whose revoke text was tapped.
     */
    interface OnRevokeListener {
        void onRevoke(String coinWithdrawId);
    }

    class WithdrawHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private TextView timeText;
        private TextView amountText;
        private TextView remarkText;
        private TextView revokedText;
        private TextView statusText;
        private View divider, rootView;
        private ImageView arrowIcon;

        public WithdrawHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day);
            timeText = itemView.findViewById(R.id.tv_time);
            amountText = itemView.findViewById(R.id.tv_amount);
            remarkText = itemView.findViewById(R.id.tv_remark);
            revokedText = itemView.findViewById(R.id.tv_revoked);
            statusText = itemView.findViewById(R.id.tv_status);
            divider = itemView.findViewById(R.id.divider);
            rootView = itemView.findViewById(R.id.rl_root);
            arrowIcon = itemView.findViewById(R.id.iv_right_arrow);
        }
    }

    class MonthHeaderHolder extends RecyclerView.ViewHolder {
        private TextView monthText;

        public MonthHeaderHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.tv_month);
        }
    }

    public CoinWithdrawHistoryAdapter(Context context, List<HistoryItem<CoinWithdrawHistory>> items
            , OnRevokeListener revokeListener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.revokeListener = revokeListener;
    }

    private void bindMonthHeader(MonthHeaderHolder holder, HistoryItem item) {
        String text = context.getResources().getString(R.string.month_format);
        // The item's time is cast to long and only its month is formatted into month_format.
        holder.monthText.setText(String.format(text, TimeUtils.formatTimestamp((long) item.getTime(), "MM")));
    }

    private void bindWithdrawItem(WithdrawHolder holder, HistoryItem item, int position) {
        CoinWithdrawHistory data = ((CoinWithdrawHistory) item.getData());
        // Going through BigDecimal.toPlainString accepts exponent forms. Example: "1.6E12" becomes
        // "1600000000000", which then becomes the long 1600000000000.
        double createTimeNum = Double.valueOf(new BigDecimal(data.getCreate_time()).toPlainString());// toPlainString avoids scientific notation
        holder.timeText.setText(TimeUtils.formatTimestamp((long) createTimeNum, "HH:mm"));
        holder.dayText.setText(TimeUtils.formatTimestamp((long) createTimeNum, "MM-dd"));
        holder.amountText.setText(data.getActual_amount_display());
        holder.remarkText.setText(data.getRemark() + data.getApp_coin_address_display());
        // Known statuses have this raw text replaced in the switch below. An unknown status keeps
        // the raw text and leaves the color, revoke text and arrow as the reused holder last had
        // them.
        holder.statusText.setText(data.getStatus());
        switch (data.getStatus()) {
            // Only created and audit rows show the revoke text.
            case "created":
            case "audit":
                holder.statusText.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.withdraw_audit);
                holder.arrowIcon.setVisibility(View.GONE);
                break;
            case "cancel":
                holder.statusText.setText(R.string.withdraw_cancel);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text_color2));
                holder.revokedText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                break;
            case "processing":
            case "finish":
            case "confirming":
            case "confirmed":
                holder.statusText.setText(R.string.withdraw_send_out);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_increase));
                holder.revokedText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                break;
            case "pass":
                holder.statusText.setText(R.string.withdraw_pass);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_increase));
                holder.revokedText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                break;
            case "fail":
                holder.statusText.setText(R.string.withdraw_failed);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                break;
            case "not_pass":
                holder.statusText.setText(R.string.withdraw_not_pass);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                break;
        }
        // Listeners are set again on every bind so they capture this row's data rather than that
        // of an earlier row shown in the same holder.
        holder.revokedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeListener.onRevoke(data.getCoin_withdraw_id());
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty explorer link makes the tap do nothing. The handler is set on every
                // row, whether or not the arrow is visible.
                String explorer = data.getExplorer();
                if (!TextUtils.isEmpty(explorer)) {
                    Intent intent = new Intent(context, CommonActivity.class);
                    intent.putExtra("url", explorer);
                    intent.putExtra("fragment_type", 554);
                    context.startActivity(intent);
                }
            }
        });
        // The divider is hidden when the next position is a month header or the footer.
        holder.divider.setVisibility(isLastInSection(position) ? View.GONE : View.VISIBLE);
    }


    /**
     * A withdrawal row is at most at position getItemCount() - 2, so index reaches at most the
     * footer position. That footer is answered without calling items.get.
     */
    private boolean isLastInSection(int position) {
        int index = position + 1;
        return getItemViewType(index) == 2 || getItemViewType(index) == 1;

    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }


    @Override
    public int getItemCount() {
        // Example: 5 items give 6 positions, with the footer at position 5. An empty list gives 0,
        // so there is no footer.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, whatever type the last item has.
        if (position == getItemCount() - 1) {
            return 2;
        } else {
            return items.get(position).getType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindWithdrawItem((WithdrawHolder) holder, items.get(position), position);
                break;
            case 1:
                bindMonthHeader((MonthHeaderHolder) holder, items.get(position));
                break;
            case 2:
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                // The footer shows a progress bar and loading text while loading, and the
                // no-more-pages text otherwise.
                if (isLoading) {
                    loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingHolder.loadingText.setText(R.string.loading_data);
                } else {
                    loadingHolder.progressBar.setVisibility(View.GONE);
                    loadingHolder.loadingText.setText(R.string.has_not_next_page);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The codes must match getItemViewType: 0 for a withdrawal row, 1 for a month header, 2
        // for the footer.
        switch (viewType) {
            case 0:
                holder = new WithdrawHolder(inflater.inflate(R.layout.item_coin_withdraw, parent, false));
                break;
            case 1:
                holder = new MonthHeaderHolder(inflater.inflate(R.layout.item_asset_change_log_header, parent, false));
                break;
            case 2:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
                break;
        }
        return holder;
    }
}
