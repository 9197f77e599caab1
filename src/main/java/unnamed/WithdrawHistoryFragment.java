/*
 * Lists the user's CNY withdrawals 50 per page, loading the first page once the activity is
 * created and appending later pages as the list is scrolled to its end. Data rows (type 0) are
 * grouped under month header rows (type 1), inserted wherever the month changes, including across
 * page boundaries. The page counter and hasMore flag are shared by the scroll listener, loadData
 * and its callbacks. A successful cancel from the adapter resets to page 1 and reloads, which
 * rebuilds the list from scratch.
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
import com.dallavan.trade.model.CnyWithdrawInfo;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WithdrawHistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private WithdrawHistoryAdapter adapter;
    private View emptyView;
    /**
     * 1-based page number sent with each request; the scroll listener raises it before loading,
     * and onError lowers it back when a later page fails.
     */
    private int page = 1;

    private LinearLayoutManager layoutManager;
    private int firstVisiblePosition;
    private int visibleCount;
    private int totalCount;

    /**
     * Gates scroll loading. It is cleared before a next-page request and set again only when a
     * non-empty or later page arrives or that request fails, so one scroll load runs at a time.
     */
    private boolean hasMore;

    /**
     * The adapter is built with this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<HistoryItem<CnyWithdrawInfo>> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_withdraw_history, container, false);
        recyclerView = root.findViewById(R.id.rv_withdraw_history);

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new WithdrawHistoryAdapter(getActivity(), items, cancelCallback);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        emptyView = root.findViewById(R.id.rl_empty);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView, so recyclerView, adapter and emptyView
        // are already set when the result arrives.
        loadData();
    }

    private void loadData(){
        ApiClient.getInstance().getCnyWithdrawHistory(50, page)
                .subscribe(new BaseObserver<ArrayListCommonRes<List<CnyWithdrawInfo>>>() {
                    public void onResult(ArrayListCommonRes<List<CnyWithdrawInfo>> result) {
                        // The empty view is shown only for an empty first page; an empty later
                        // page keeps the list and still sets hasMore, so scrolling down can ask
                        // again.
                        if (page==1&&result.getData().size()==0){
                            showEmptyState(true);
                        }else {
                            showEmptyState(false);
                            showData(result);
                            hasMore = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                        // A next page that failed is asked for again on the next scroll.
                        if (page > 1) {
                            page--;
                            hasMore = true;
                        }
                    }

                    @Override
                    public void onNext(ArrayListCommonRes<List<CnyWithdrawInfo>> result) {
                        onResult(result);
                    }
                });
    }

    private void showData(ArrayListCommonRes<List<CnyWithdrawInfo>> result) {

        // Page 1 replaces the whole list, which is what the reload after a cancel relies on.
        if (page == 1) {
            items.clear();
        }

        // has_next only drives the adapter's loading-more state; scroll loading is gated by
        // hasMore instead.
        adapter.setLoadingMore(result.isHas_next());
        List<CnyWithdrawInfo> withdrawInfos = result.getData();
        if (withdrawInfos != null) {
            for (int i=0;i<withdrawInfos.size();i++){
                CnyWithdrawInfo info = withdrawInfos.get(i);
                // Within a page, a header goes between two neighbours from different months, e.g.
                // rows from March, March and April become March header, March, March, April
                // header, April.
                if (i>0){
                    CnyWithdrawInfo lastInfo = withdrawInfos.get(i-1);
                    if (!isSameMonth(lastInfo.getCreate_time(),info.getCreate_time())){
                        items.add(new HistoryItem<CnyWithdrawInfo>(info.getCreate_time(),1));
                    }
                }else if (i==0){
                    // The first row of a later page is compared with the last entry already
                    // listed, which is always a data item because each loop pass ends by adding
                    // one; an empty list always gets a header.
                    if (items.size()>0){
                        CnyWithdrawInfo lastInfo = items.get(items.size()-1).getData();
                        if (!isSameMonth(lastInfo.getCreate_time(),info.getCreate_time())){
                            items.add(new HistoryItem<CnyWithdrawInfo>(info.getCreate_time(),1));
                        }
                    }else {
                        items.add(new HistoryItem<CnyWithdrawInfo>(info.getCreate_time(),1));
                    }
                }
                items.add(new HistoryItem<CnyWithdrawInfo>(info, 0));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each time goes through BigDecimal's plain string and back to double, and the long cast drops
     * the fraction, e.g. 1500000000.7 becomes 1500000000; then only the two-digit month strings
     * from TimeUtils are compared.
     */
    private boolean isSameMonth(double time1,double time2){
        String time1Str = new BigDecimal(time1).toPlainString();
        long time1Long =(long) Double.valueOf(time1Str).doubleValue();
        String time2Str = new BigDecimal(time2).toPlainString();
        long time2Long =(long) Double.valueOf(time2Str).doubleValue();
        String month1 = TimeUtils.formatTimestamp(time1Long,"MM");
        String month2 = TimeUtils.formatTimestamp(time2Long,"MM");
        return month1.equals(month2);
    }

    /**
     * Handed to the adapter so that a cancel tapped on a row comes back here with that row's
     * withdraw id.
     */
    private WithdrawHistoryAdapter.CancelCallback cancelCallback = new WithdrawHistoryAdapter.CancelCallback() {
        @Override
        public void onCancelWithdraw(String withdrawId) {
            cancelWithdraw(withdrawId);
        }
    };

    private void cancelWithdraw(String withdrawId){
        ApiClient.getInstance().cancelCnyWithdraw(withdrawId)
                .subscribe(new BaseObserver<HttpResult>() {
                    public void onResult(HttpResult result) {
                        // Code 0 counts as success, and the list is fetched again from page 1 to
                        // show the new state; any other code shows the server's message.
                        if (result.getCode() == 0) {
                            page = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(getActivity(), result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        onResult(result);
                    }
                });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls are checked. Loading fires once the last visible row reaches
            // the end, e.g. 8 visible rows from position 42 of 50 gives 50 >= 50. hasMore is
            // cleared first so that further scroll events cannot start a second request before
            // this one ends.
            if (dy > 0) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (hasMore) {//判断上拉加载更多
                    if ((visibleCount + firstVisiblePosition) >= totalCount) {
                        hasMore = false;
                        page++;
                        loadData();
                    }
                }
            }
        }
    };

}
