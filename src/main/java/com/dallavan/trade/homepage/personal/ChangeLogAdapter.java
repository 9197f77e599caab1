/*
 * Shows a paged list of asset change records with month headers and a trailing loading row. The
 * caller supplies a flat list of ChangeLogItem, each either a header (type 1, holding a month
 * timestamp) or a record (type 0, holding an AssetChangeLog), and the adapter adds one extra last
 * position of type 2. bindHeader and bindItem fill the two row kinds, and setHasMore switches the
 * last row between a spinner with a loading message and a no-more-pages message.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.AssetChangeLog;
import com.dallavan.trade.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

import unnamed.LoadingViewHolder;

public class ChangeLogAdapter extends RecyclerView.Adapter {

  /**
   * Stored without copying, so items the caller adds to this list appear after the adapter is
   * notified.
   */
  private List<ChangeLogItem> data;
  private LayoutInflater inflater;
  private Context context;
  /**
   * Starts true, so the footer shows the loading state until setHasMore(false) is called.
   */
  private boolean hasMore = true;

  public ChangeLogAdapter(Context context, List<ChangeLogItem> data) {
    this.data = data;
    this.context = context;
    inflater = LayoutInflater.from(this.context);
  }

  private void bindHeader(MonthHeaderViewHolder monthHeaderViewHolder, ChangeLogItem changeLogItem) {
    // Only the two-digit month is put into the month_format string, so the year is not shown; the
    // double timestamp is cast to long, dropping any fraction.
    String label = String.format(context.getResources().getString(R.string.month_format), TimeUtils.formatTimestamp((long) changeLogItem.getMonthTime(), "MM"));
    monthHeaderViewHolder.monthView.setText(label);
  }

  private void bindItem(ChangeLogViewHolder changeLogViewHolder, ChangeLogItem changeLogItem) {
    AssetChangeLog changeLog = changeLogItem.getChangeLog();
    changeLogViewHolder.changeTypeView.setText(changeLog.getBusiness_display());
    changeLogViewHolder.amountView.setText(context.getString(R.string.asset_amount) + " " + changeLog.getBalance_display());
    changeLogViewHolder.changeView.setText(changeLog.getChange_display());
    // Strictly positive changes use the increase colour, and zero or negative ones use the
    // decrease colour; Double.valueOf throws on a string that is not a number.
    if (Double.valueOf(changeLog.getChange()) > 0) {
      changeLogViewHolder.changeView.setTextColor(context.getResources().getColor(R.color.text_color_increase));
    } else {
      changeLogViewHolder.changeView.setTextColor(context.getResources().getColor(R.color.text_color_decrease));
    }
    // The time string is read through BigDecimal, turned into a double and cast to long, so any
    // fractional part is dropped before formatting.
    double time = Double.valueOf(new BigDecimal(changeLog.getTime()).toPlainString());
    changeLogViewHolder.timeView.setText(TimeUtils.formatTimestamp((long) time, "HH:mm"));
    changeLogViewHolder.dayView.setText(TimeUtils.formatTimestamp((long) time, "MM-dd"));
  }

  /**
   * Takes effect only when the footer is next bound; this method makes no notify call.
   */
  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  @Override
  public int getItemCount() {
    // An empty list shows no footer at all; n items give n + 1 rows, the last being the footer.
    return data.size() == 0 ? 0 : data.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // The last position is checked first, because data has no entry at index data.size().
    return position == getItemCount() - 1 ? 2 : data.get(position).getType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case 0:
        bindItem((ChangeLogViewHolder) holder, data.get(position));
        break;
      case 1:
        bindHeader((MonthHeaderViewHolder) holder, data.get(position));
        break;
      case 2:
        LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        if (hasMore) {
          loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
          loadingViewHolder.loadingText.setText(R.string.loading_data);
        } else {
          loadingViewHolder.progressBar.setVisibility(View.GONE);
          loadingViewHolder.loadingText.setText(R.string.has_not_next_page);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays null only for a type other than 0, 1 or 2, which getItemViewType does not return as
    // long as every item carries type 0 or 1.
    RecyclerView.ViewHolder viewHolder = null;
    switch (viewType) {
      case 0:
        viewHolder = new ChangeLogViewHolder(
            inflater.inflate(R.layout.item_asset_change_log, parent, false));
        break;
      case 1:
        viewHolder = new MonthHeaderViewHolder(
            inflater.inflate(R.layout.item_asset_change_log_header, parent, false));
        break;
      case 2:
        viewHolder = new LoadingViewHolder(
            inflater.inflate(R.layout.item_loading, parent, false));
        break;
      default:
        break;
    }
    return viewHolder;
  }

  class MonthHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView monthView;

    public MonthHeaderViewHolder(View itemView) {
      super(itemView);
      monthView = itemView.findViewById(R.id.tv_month);
    }
  }

  class ChangeLogViewHolder extends RecyclerView.ViewHolder {
    private TextView dayView;
    private TextView timeView;
    private TextView changeTypeView;
    private TextView changeView;
    private TextView amountView;

    public ChangeLogViewHolder(View itemView) {
      super(itemView);
      dayView = itemView.findViewById(R.id.tv_day);
      timeView = itemView.findViewById(R.id.tv_time);
      changeTypeView = itemView.findViewById(R.id.tv_change_type);
      changeView = itemView.findViewById(R.id.tv_change);
      amountView = itemView.findViewById(R.id.tv_amount);
    }
  }

  /**
   * The constructor fixes the type: 1 for a month header, 0 for a record; the unused field keeps
   * its default, null or 0.0.
   */
  public static class ChangeLogItem {
    private AssetChangeLog changeLog;
    private double monthTime;
    private int type;

    public ChangeLogItem(double monthTime) {
      this.monthTime = monthTime;
      this.type = 1;
    }

    public ChangeLogItem(AssetChangeLog changeLog) {
      this.changeLog = changeLog;
      this.type = 0;
    }

    public double getMonthTime() {
      return monthTime;
    }

    public AssetChangeLog getChangeLog() {
      return changeLog;
    }

    public int getType() {
      return type;
    }
  }

}
