/*
 * Lists the withdraw records of one coin in pages of 50. onCreate reads the coin type, and
 * onCreateView builds the list with an adapter over the shared items and the revoke listener.
 * onActivityCreated loads the page as it stands. Each response goes to showData, which adds month
 * headers, passes the next-page flag to the adapter and refreshes it. The scroll listener advances
 * page once the end is shown, and a successful revoke reloads from page 1.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.model.httpbody.CoinWithdrawHistory;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Coin withdraw history for one coin, 50 records per page, with a month header row before the
 * first record of each month. The next page loads on scroll; created and audit rows can be
 * revoked.
 */
public class CoinWithdrawLogFragment extends Fragment {

    /**
     * Set from the "coin_type" argument in onCreate and sent with every history request.
     */
    private String coinType;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CoinWithdrawHistoryAdapter adapter;
    private View emptyView;
    /**
     * Pages start at 1. Page 1 replaces the list, and later pages are added to the end of it.
     */
    private int page = 1;
    /**
     * Cleared before a next-page request and set again when a page arrives, so one scroll load
     * runs at a time.
     */
    private boolean canLoadMore;
    /**
     * Shared with the adapter by reference; showData changes it in place before notifying.
     */
    private List<HistoryItem<CoinWithdrawHistory>> items = new ArrayList<>();

    public static CoinWithdrawLogFragment newInstance(String coinType) {
        CoinWithdrawLogFragment fragment = new CoinWithdrawLogFragment();
        Bundle args = new Bundle();
        args.putString("coin_type", coinType);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData() {
        // page is read when the request is built. onNext reads it again, so a revoke reload that
        // sets page to 1 clears the list.
        ApiClient.getInstance().getCoinWithdrawHistory(coinType, 50, page)
                .subscribe(new BaseObserver<ArrayListCommonRes<List<CoinWithdrawHistory>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown; page and canLoadMore keep the values they had
                        // before the request.
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayListCommonRes<List<CoinWithdrawHistory>> result) {
                        // Only an empty first page shows the empty view.
                        if (page == 1 && result.getData().size() == 0) {
                            // An empty first page leaves canLoadMore as it was and adds no rows.
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                            showData(result);
                            canLoadMore = true;
                        }
                    }
                });
    }

    private void showData(ArrayListCommonRes<List<CoinWithdrawHistory>> result) {
        if (page == 1) {
            items.clear();
        }
        // has_next goes to the adapter before the refresh below, so the footer binds with the new
        // value.
        adapter.setLoading(result.isHas_next());
        List<CoinWithdrawHistory> records = result.getData();
        for (int i = 0; i < records.size(); i++) {
            CoinWithdrawHistory record = records.get(i);
            // Decides whether a header goes before this record. For example, an empty list and
            // records from May, May and April give [May header, r, r, April header, r].
            boolean newMonth;
            if (i > 0) {
                newMonth = !TimeUtils.isSameMonth(records.get(i - 1).getCreate_time(), record.getCreate_time());
            } else if (items.size() > 0) {
                // The last row already listed is always a record row.
                newMonth = !TimeUtils.isSameMonth(items.get(items.size() - 1).getData().getCreate_time(), record.getCreate_time());
            } else {
                // An empty list, such as one just cleared for page 1, always starts with a header.
                newMonth = true;
            }
            if (newMonth) {
                // A header holds only the record's time, not the record itself.
                items.add(new HistoryItem<CoinWithdrawHistory>(record.getCreate_time(), 1));
            }
            items.add(new HistoryItem<>(record, 0));
        }
        adapter.notifyDataSetChanged();
    }

    private void showEmptyState(boolean show) {
        // The two visibilities are always opposite, so exactly one of the empty view and the list
        // shows.
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter calls this with the record id. A failed call or a non-zero result code shows a
     * toast, and the list is left as it is.
     */
    private CoinWithdrawHistoryAdapter.OnRevokeListener revokeListener = new CoinWithdrawHistoryAdapter.OnRevokeListener() {
        @Override
        public void onRevoke(String coinWithdrawId) {
            ApiClient.getInstance().cancelCoinWithdraw(coinWithdrawId)
                    .subscribe(new BaseObserver<HttpResult>() {
                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(getActivity(), e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult result) {
                            // Success reloads from page 1 so the revoked record shows its new
                            // state.
                            if (result.getCode() == 0) {
                                // Resetting page to 1 makes showData clear the items and rebuild
                                // them. Later pages load again only by scrolling.
                                page = 1;
                                loadData();
                            } else {
                                ToastUtils.showToast(getActivity(), result.getMessage());
                            }
                        }
                    });
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Loads the next page once a downward scroll shows the last row.
            if (dy > 0 && canLoadMore
                    && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                canLoadMore = false;
                // page is advanced before loadData, which reads it when it builds the request.
                page++;
                loadData();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinType = getArguments().getString("coin_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_withdraw_history, container, false);
        recyclerView = root.findViewById(R.id.rv_withdraw_history);
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter gets the shared items list and the revoke listener that calls the cancel
        // request.
        adapter = new CoinWithdrawHistoryAdapter(getActivity(), items, revokeListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        emptyView = root.findViewById(R.id.rl_empty);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses page as it stands, which is 1 for a new instance.
        loadData();
    }
}
