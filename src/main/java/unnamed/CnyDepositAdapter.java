/*
 * Feeds a RecyclerView with a flat list of month headers and deposit rows, plus one loading footer
 * after the last item. getItemViewType maps each position to a view type: the last position is the
 * footer, and every other position takes the type stored in its HistoryItem. onCreateViewHolder
 * and onBindViewHolder switch on the same three constants. The list is shared with the owning
 * fragment, which fills it and calls notifyDataSetChanged; setHasNext decides whether the footer
 * shows a spinner or a no-more-pages message.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.CnyDepositInfo;
import com.dallavan.trade.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class CnyDepositAdapter extends RecyclerView.Adapter {
    private boolean loading;
    /**
     * Kept by reference, so the caller's changes show once it notifies the adapter.
     */
    private List<HistoryItem<CnyDepositInfo>> items;
    private Context context;
    private LayoutInflater inflater;

    public CnyDepositAdapter(Context context, List<HistoryItem<CnyDepositInfo>> data) {
        this.items = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The month is formatted as a two-digit "MM" from the item's time and put into month_format,
     * so no year is shown.
     */
    private void bindMonthHeader(MonthViewHolder holder, HistoryItem item) {
        String monthString = String.format(context.getResources().getString(R.string.month_format),
                TimeUtils.formatTimestamp((long) item.getTime(), "MM"));
        holder.monthView.setText(monthString);
    }

    private void bindDeposit(DepositViewHolder holder, HistoryItem item, int position) {
        CnyDepositInfo depositInfo = (CnyDepositInfo) item.getData();
        // create_time goes through BigDecimal's plain string and back to double, then is cast to
        // long, which drops any fraction: 1500000000.9 is formatted as 1500000000.
        double time = Double.valueOf(new BigDecimal(depositInfo.getCreate_time()).toPlainString());
        holder.timeView.setText(TimeUtils.formatTimestamp((long) time, "HH:mm"));
        holder.dayView.setText(TimeUtils.formatTimestamp((long) time, "MM-dd"));
        holder.amountView.setText(depositInfo.getActual_amount_display());
        // The format gets the bank name and the last four characters of the card number; for
        // "12345678" it gets "5678".
        holder.bankInfoView.setText(String.format(context.getString(R.string.bank_card_info_format),
                depositInfo.getBank_name(), depositInfo.getCard_no().substring(depositInfo.getCard_no().length() - 4)));
        // The divider is hidden under the last deposit before a month header or the footer.
        holder.dividerView.setVisibility(isLastInSection(position) ? View.GONE : View.VISIBLE);
    }

    /**
     * For any deposit row, position + 1 is at most the footer's index, because the footer is
     * always last, so this never reads past the list.
     */
    private boolean isLastInSection(int position) {
        int type = getItemViewType(position + 1);
        return type == DATA_FOOTER || type == DATA_HEADER;
    }

    /**
     * Stored as loading, which onBindViewHolder reads for the footer; it shows at the footer's
     * next bind.
     */
    public void setHasNext(boolean hasNext) {
        loading = hasNext;
    }


    // One extra row for the loading footer
    @Override
    public int getItemCount() {
        // An empty list gives zero rows and no footer; otherwise the footer sits at index
        // items.size().
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    /**
     * These must match the type numbers the fragment stores in each HistoryItem: 0 for a deposit
     * and 1 for a month header.
     */
    private static final int DATA_ITEM = 0;
    private static final int DATA_HEADER = 1;
    private static final int DATA_FOOTER = 2;

    @Override
    public int getItemViewType(int position) {
        // Checked first because the footer has no entry in items, and items.get(size) would throw.
        if (position == getItemCount() - 1) {
            return DATA_FOOTER;
        } else {
            return items.get(position).getType();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case DATA_ITEM:
                bindDeposit((DepositViewHolder) viewHolder, items.get(position), position);
                break;
            case DATA_HEADER:
                bindMonthHeader((MonthViewHolder) viewHolder, items.get(position));
                break;
            case DATA_FOOTER:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                if (loading) {
                    loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingViewHolder.loadingText.setText(R.string.loading_data);
                } else {
                    loadingViewHolder.progressBar.setVisibility(View.GONE);
                    loadingViewHolder.loadingText.setText(R.string.has_not_next_page);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case DATA_ITEM:
                holder = new DepositViewHolder(inflater.inflate(R.layout.item_cny_deposit, parent, false));
                break;
            case DATA_HEADER:
                holder = new MonthViewHolder(inflater.inflate(R.layout.item_asset_change_log_header, parent, false));
                break;
            case DATA_FOOTER:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
                break;
        }

        return holder;
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        private TextView monthView;

        public MonthViewHolder(View itemView) {
            super(itemView);

            monthView = itemView.findViewById(R.id.tv_month);
        }
    }

    class DepositViewHolder extends RecyclerView.ViewHolder {
        private TextView dayView;
        private TextView timeView;
        private TextView amountView;
        private TextView bankInfoView;
        private View dividerView;

        public DepositViewHolder(View itemView) {
            super(itemView);

            dayView = itemView.findViewById(R.id.tv_day);
            timeView = itemView.findViewById(R.id.tv_time);
            amountView = itemView.findViewById(R.id.tv_amount);
            bankInfoView = itemView.findViewById(R.id.tv_bank_info);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
