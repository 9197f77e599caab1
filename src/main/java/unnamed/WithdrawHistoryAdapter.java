/*
 * Adapts withdrawal history for a RecyclerView, mixing month headers (type 1) and withdrawal rows
 * (type 0) from the items list with one trailing footer (type 2) that shows loading or the end of
 * the list. Every position maps to the same index in items except the footer, which exists only
 * when the list is non-empty. Each row shows time, day, amount and bank with the card's last four
 * digits, plus a status label and colour chosen from the record's status string; rows in created
 * or audit status show a revoke link that passes the withdrawal id to the CancelCallback.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.CnyWithdrawInfo;
import com.dallavan.trade.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class WithdrawHistoryAdapter extends RecyclerView.Adapter {

    private List<HistoryItem<CnyWithdrawInfo>> items;

    private Context context;

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView dayView;

        private TextView timeView;

        private TextView amountView;

        private TextView remarkView;

        private TextView revokedView;

        private TextView statusView;

        private View dividerView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.tv_day);
            timeView = itemView.findViewById(R.id.tv_time);
            amountView = itemView.findViewById(R.id.tv_amount);
            remarkView = itemView.findViewById(R.id.tv_remark);
            revokedView = itemView.findViewById(R.id.tv_revoked);
            statusView = itemView.findViewById(R.id.tv_status);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView monthView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.tv_month);
        }
    }

    private LayoutInflater inflater;

    /**
     * Read only when the footer binds, so a new value shows only after the owner gets that
     * position rebound.
     */
    private boolean loadingMore;

    private CancelCallback listener;

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public WithdrawHistoryAdapter(Context context, List<HistoryItem<CnyWithdrawInfo>> items, CancelCallback listener) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    /**
     * The header title holds the item's time formatted with the pattern "MM" and placed into
     * month_format.
     */
    private void bindHeader(HeaderViewHolder holder, HistoryItem item) {
        String monthFormat = context.getResources().getString(R.string.month_format);
        String month = TimeUtils.formatTimestamp((long) item.getTime(), "MM");
        String title = String.format(monthFormat, month);
        holder.monthView.setText(title);
    }

    private void bindItem(ItemViewHolder holder, HistoryItem item, int pos) {
        CnyWithdrawInfo record = (CnyWithdrawInfo) item.getData();
        // Passing through BigDecimal turns an exponent form into plain digits before the parse,
        // e.g. "1.5E12" becomes "1500000000000".
        BigDecimal bigDecimal = new BigDecimal(record.getCreate_time());
        double time = Double.valueOf(bigDecimal.toPlainString());
        holder.timeView.setText(TimeUtils.formatTimestamp((long) time, "HH:mm"));
        holder.dayView.setText(TimeUtils.formatTimestamp((long) time, "MM-dd"));
        holder.amountView.setText(record.getAmount());
        String cardNo = record.getCard_no();
        // Only the last four characters of the card number are shown, so the number must be at
        // least four long or substring throws.
        holder.remarkView.setText(String.format(context.getString(R.string.bank_card_info_format),
                record.getBank_name(), cardNo.substring(cardNo.length() - 4)));
        // The raw status is set first; the switch replaces it only for known values, so an unknown
        // status shows as is, with whatever colour and revoke visibility the reused view already
        // had.
        holder.statusView.setText(record.getStatus());
        switch (record.getStatus()) {
            // These two review states are the only ones that show the revoke link.
            case "created":
            case "audit":
                holder.statusView.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.withdraw_audit);
                break;
            case "pass":
                holder.statusView.setText(R.string.withdraw_pass);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_increase));
                holder.revokedView.setVisibility(View.GONE);
                break;
            case "not_pass":
                holder.statusView.setText(R.string.withdraw_not_pass);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedView.setVisibility(View.GONE);
                break;
            // All four of these statuses share the sent-out label and colour.
            case "processing":
            case "confirming":
            case "finish":
            case "confirmed":
                holder.statusView.setText(R.string.withdraw_send_out);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_increase));
                holder.revokedView.setVisibility(View.GONE);
                break;
            case "cancel":
                holder.statusView.setText(R.string.withdraw_cancel);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color2));
                holder.revokedView.setVisibility(View.GONE);
                break;
            case "fail":
                holder.statusView.setText(R.string.withdraw_failed);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.sold_color));
                holder.revokedView.setVisibility(View.GONE);
                break;
        }

        // Set again on every bind and capturing this record, so a reused view always cancels the
        // record it now shows.
        holder.revokedView.setOnClickListener(view -> {
            listener.onCancelWithdraw(record.getCash_withdraw_id());
        });
        // The divider is hidden when the next position is a header or the footer. For header, row,
        // row, header, row, footer, the rows at positions 2 and 4 lose it and the row at 1 keeps
        // it.
        holder.dividerView.setVisibility(isFollowedBySection(pos) ? View.GONE : View.VISIBLE);
    }

    private boolean isFollowedBySection(int pos) {
        int type = getItemViewType(pos + 1);
        return type == 2 || type == 1;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, e.g. 10 items give 11; an empty list shows nothing at
        // all, not even the footer.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer and never reads items, whose last index is one
        // lower.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on onCreateViewHolder having built the holder class that matches each
        // type.
        switch (getItemViewType(position)) {
            case 0:
                bindItem((ItemViewHolder) holder, items.get(position), position);
                break;
            case 1:
                bindHeader((HeaderViewHolder) holder, items.get(position));
                break;
            case 2:
                // The footer text and spinner follow loadingMore as it stands at bind time.
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                if (loadingMore) {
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
        // The type numbers match those from getItemViewType; each layout is inflated with parent
        // for layout params and left unattached.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ItemViewHolder(inflater.inflate(R.layout.item_coin_withdraw, parent, false));
                break;
            case 1:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.item_asset_change_log_header, parent, false));
                break;
            case 2:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Receives the cash_withdraw_id of the row whose revoke link was tapped.
     */
    public interface CancelCallback {

        void onCancelWithdraw(String withdrawId);

    }

}
