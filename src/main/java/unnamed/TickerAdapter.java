/*
 * Binds a list of tickers to rows of item_ticker. Every bind sets all four texts and sets the
 * change colour in both branches, so a recycled row never keeps the colour of the ticker it showed
 * before. The adapter holds the caller's list itself, and the inflater is made once from the
 * context in the constructor.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.Ticker;

import java.util.List;

/**
 * One row per ticker: the coin, its close and display close, and the change coloured by
 * is_increase. The list is the caller's own, so refilling it and notifying redraws the rows.
 */
public class TickerAdapter extends RecyclerView.Adapter<TickerAdapter.TickerViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Ticker> tickers;

    public TickerAdapter(Context context, List<Ticker> tickers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tickers = tickers;
    }

    @Override
    public int getItemCount() {
        // Read at each layout, so the count follows the caller's list as long as the caller
        // notifies after changing it.
        return tickers.size();
    }

    @Override
    public TickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TickerViewHolder(inflater.inflate(R.layout.item_ticker, parent, false));
    }

    @Override
    public void onBindViewHolder(TickerViewHolder holder, int position) {
        Ticker ticker = tickers.get(position);
        holder.exchangeView.setText(ticker.getExchange());
        holder.closeView.setText(ticker.getClose());
        holder.displayCloseView.setText(ticker.getDisplay_close());
        holder.increaseView.setText(ticker.getIncrease_name());
        // is_increase alone picks the colour; the change text shown is increase_name as the server
        // sent it.
        if (ticker.isIs_increase()) {
            holder.increaseView.setTextColor(context.getResources().getColor(R.color.text_color_increase));
        } else {
            holder.increaseView.setTextColor(context.getResources().getColor(R.color.text_color_decrease));
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    class TickerViewHolder extends RecyclerView.ViewHolder {
        TextView exchangeView;
        TextView closeView;
        TextView displayCloseView;
        TextView increaseView;

        public TickerViewHolder(View itemView) {
            super(itemView);
            exchangeView = itemView.findViewById(R.id.tv_exchange);
            closeView = itemView.findViewById(R.id.tv_close);
            displayCloseView = itemView.findViewById(R.id.tv_display_close);
            increaseView = itemView.findViewById(R.id.tv_increase);
        }
    }
}
