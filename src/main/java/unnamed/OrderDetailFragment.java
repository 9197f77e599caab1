/*
 * Loads one order with its fills from the server and shows them. newInstance passes the order id
 * and the pair. onCreateView binds the views and attaches the adapter to the shared deals list,
 * and only then calls loadOrderDetail, so the answer finds the views and the adapter in place.
 * showOrder fills the header texts and replaces the list contents in place, which the adapter sees
 * because it holds the same list object. A failed answer or a non-zero code only shows a toast.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.ExchangePair;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.OrderDealDetail;
import com.dallavan.trade.model.OrderDetail;
import com.dallavan.trade.model.OrderDetailRes;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The order detail page (CommonActivity 557): the order and its fills. Amounts are in the pair's
 * buy symbol (the traded coin), prices and money in its sell symbol (the reference currency), as
 * OtherTradeTickerRes names buy and sell asset types.
 */
public class OrderDetailFragment extends Fragment {
    private String orderId;
    /**
     * Supplies the symbols for every label. It travels in the arguments through putSerializable,
     * so ExchangePair must stay Serializable.
     */
    private ExchangePair exchangePair;
    /**
     * Shared by reference with DealAdapter and only ever cleared and refilled, never reassigned; a
     * new list would leave the adapter drawing the old one.
     */
    private List<OrderDealDetail> deals = new ArrayList<>();
    private DealAdapter adapter;
    private TextView marketText, orderTypeText, statusText, createTimeText;
    private TextView priceText, amountText, dealAmountText, avgPriceText, dealMoneyText, dealFeeText;

    public static OrderDetailFragment newInstance(String id, ExchangePair exchangePair) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putSerializable("exchange_pairs", exchangePair);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getString("id");
        exchangePair = (ExchangePair) getArguments().getSerializable("exchange_pairs");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_order_detail, container, false);
        marketText = view.findViewById(R.id.tv_market);
        orderTypeText = view.findViewById(R.id.tv_order_type);
        statusText = view.findViewById(R.id.tv_status);
        createTimeText = view.findViewById(R.id.tv_create_time);
        priceText = view.findViewById(R.id.tv_price);
        amountText = view.findViewById(R.id.tv_amount);
        dealAmountText = view.findViewById(R.id.tv_deal_amount);
        avgPriceText = view.findViewById(R.id.tv_avg_price);
        dealMoneyText = view.findViewById(R.id.tv_deal_money);
        dealFeeText = view.findViewById(R.id.tv_deal_fee);
        RecyclerView recyclerView = view.findViewById(R.id.rv_deals);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DealAdapter(getActivity(), deals, exchangePair);
        recyclerView.setAdapter(adapter);
        // Runs once per created view, so a page whose view is rebuilt loads the order again.
        loadOrderDetail();
        return view;
    }

    private void loadOrderDetail() {
        // ApiClient passes its three values on as order_id, limit and page: first page of 50 fills.
        ApiClient.getInstance().getOrderDetail(orderId, 50, 1).subscribe(new BaseObserver<HttpResult<OrderDetailRes>>() {
            @Override
            public void onNext(HttpResult<OrderDetailRes> result) {
                // Code 0 marks success; any other code shows the server's message and leaves the
                // texts as they were.
                if (result.getCode() == 0) {
                    showOrder(result.getData());
                } else {
                    ToastUtils.showToast(getActivity(), result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void showOrder(OrderDetailRes res) {
        OrderDetail order = res.getOrder();
        // For a pair with buy symbol BTC and sell symbol USDT, the market reads "BTC/USDT",
        // amounts carry BTC and prices and money carry USDT.
        String coinSymbol = exchangePair.getBuy_symbol();
        String moneySymbol = exchangePair.getSell_symbol();
        marketText.setText(coinSymbol + "/" + moneySymbol);
        // Joins the two type values with a space, as the server sent them.
        orderTypeText.setText(order.getType() + " " + order.getOrder_type());
        statusText.setText(order.getStatus());
        // The cast to long drops any fractional part of create_time before formatting.
        createTimeText.setText(TimeUtils.formatTimestamp((long) order.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        priceText.setText(getString(R.string.order_price, order.getPrice(), moneySymbol));
        amountText.setText(getString(R.string.order_amount, order.getAmount(), coinSymbol));
        dealAmountText.setText(getString(R.string.order_deal_amount, order.getDeal_amount(), coinSymbol));
        avgPriceText.setText(getString(R.string.order_avg_price, order.getAvg_price(), moneySymbol));
        dealMoneyText.setText(getString(R.string.order_deal_money, order.getDeal_money(), moneySymbol));
        // The fee takes only its value, with no symbol after it, unlike the amounts and prices
        // above.
        dealFeeText.setText(getString(R.string.order_deal_fee, order.getDeal_fee()));
        // Clearing first makes a second answer replace the fills rather than add to them; a null
        // fill list leaves the list empty.
        deals.clear();
        if (res.getData() != null) {
            deals.addAll(res.getData());
        }
        // The whole list changed, so every row is redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws one fill per row from the list it was given; it never copies that list, so it shows
     * whatever showOrder last put there.
     */
    static class DealAdapter extends RecyclerView.Adapter<DealViewHolder> {
        private Context context;
        private List<OrderDealDetail> deals;
        private ExchangePair exchangePair;

        DealAdapter(Context context, List<OrderDealDetail> deals, ExchangePair exchangePair) {
            this.context = context;
            this.deals = deals;
            this.exchangePair = exchangePair;
        }

        @Override
        public int getItemCount() {
            return deals.size();
        }

        @Override
        public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DealViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_deal, parent, false));
        }

        @Override
        public void onBindViewHolder(DealViewHolder holder, int position) {
            OrderDealDetail deal = deals.get(position);
            // Each fill uses the same format strings and symbols as the order header, so a fill's
            // price and amount read like the order's.
            holder.timeView.setText(TimeUtils.formatTimestamp(deal.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
            holder.priceView.setText(context.getString(R.string.order_price, deal.getPrice(), exchangePair.getSell_symbol()));
            holder.amountView.setText(context.getString(R.string.order_amount, deal.getAmount(), exchangePair.getBuy_symbol()));
            holder.dealMoneyView.setText(context.getString(R.string.order_deal_money, deal.getDeal_money(), exchangePair.getSell_symbol()));
            // As in the header, the fee has no symbol.
            holder.feeView.setText(context.getString(R.string.order_deal_fee, deal.getFee()));
        }
    }

    /**
     * Looks up the five text views once per inflated row, so binding a recycled row does no
     * lookups.
     */
    static class DealViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, priceView, amountView, dealMoneyView, feeView;

        DealViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            priceView = itemView.findViewById(R.id.tv_price);
            amountView = itemView.findViewById(R.id.tv_amount);
            dealMoneyView = itemView.findViewById(R.id.tv_deal_money);
            feeView = itemView.findViewById(R.id.tv_fee);
        }
    }
}
