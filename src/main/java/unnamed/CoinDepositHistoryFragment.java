/*
 * Shows the deposit history of one coin. onCreate reads the coin type from the arguments.
 * onCreateView builds the list, reads the confirmation target from Realm, and gives the adapter
 * the shared deposits list. onActivityCreated resets paging and requests page 1. Each response
 * either shows the empty view or goes to appendDeposits, which adds month headers, passes on the
 * next-page flag and refreshes the adapter. The scroll listener and the response callbacks share
 * pageNumber and canLoadMore, so at most one request from scrolling is pending at a time.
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
import com.dallavan.trade.model.AssetConfirmation;
import com.dallavan.trade.model.CoinDepositInfo;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Deposit history for one coin, loaded in pages of 50; the next page is requested when the list is
 * scrolled to its last row.
 */
public class CoinDepositHistoryFragment extends Fragment {

    /**
     * Read from the "coin_type" argument in onCreate. It is used by both the history request and
     * the Realm query.
     */
    private String coinType;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    /**
     * Pages start at 1; page 1 clears the list before appending.
     */
    private int pageNumber = 1;
    /**
     * These three values are written and read only inside the scroll listener, on each downward
     * scroll.
     */
    private int firstVisiblePosition;
    private int visibleCount;
    private int totalCount;
    /**
     * false until a page arrives, so scrolling before the first response cannot request page 2.
     */
    private boolean canLoadMore;
    /**
     * Opened in onCreateView and closed in onDestroyView.
     */
    private Realm realm;
    private CoinDepositAdapter adapter;
    /**
     * Owned here and shared with the adapter. It lives as long as the fragment instance, so it
     * outlives a destroyed view.
     */
    private List<HistoryItem<CoinDepositInfo>> deposits = new ArrayList<>();

    public static CoinDepositHistoryFragment newInstance(String coinType){
        CoinDepositHistoryFragment fragment = new CoinDepositHistoryFragment();
        Bundle args = new Bundle();
        args.putString("coin_type", coinType);
        // The coin type goes into the arguments bundle, which Android keeps when it recreates the
        // fragment.
        fragment.setArguments(args);
        return  fragment;
    }

    private void loadDeposits(){
        // Each request asks for 50 records of the current pageNumber. The callbacks read
        // pageNumber again when they run.
        ApiClient.getInstance()
                .getCoinDepositHistory(coinType, 50, pageNumber)
                .subscribe(new BaseObserver() {
                    // Not an override. onNext casts the raw response and forwards it here.
                    public void handleResult(ArrayListCommonRes<List<CoinDepositInfo>> data) {
                        // Only an empty first page shows the empty view; an empty later page
                        // appends nothing.
                        if (pageNumber == 1 && data.getData().size() == 0){
                            // This path leaves canLoadMore false, so scrolling never asks for page
                            // 2.
                            showEmptyState(true);
                        }else {
                            showEmptyState(false);
                            appendDeposits(data);
                            // Loading is re-enabled only after a page arrives, so scrolling cannot
                            // start a second request while one is pending. A later page that
                            // fails is asked for again at the next scroll to the end.
                            canLoadMore = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                        // A failed first page leaves pageNumber at 1 and canLoadMore false, so
                        // scrolling never retries it.
                        if (pageNumber > 1) {
                            pageNumber--;
                            canLoadMore = true;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast relies on getCoinDepositHistory emitting an ArrayListCommonRes
                        // holding a list of CoinDepositInfo.
                        handleResult((ArrayListCommonRes<List<CoinDepositInfo>>)o);
                    }
                });
    }

    // adds a month header (type 1) before each deposit (type 0) that starts a new month
    private void appendDeposits(ArrayListCommonRes<List<CoinDepositInfo>> depositWithdrawalLogs) {
        // The first deposit of a page is compared with the last item already in the list. That
        // item is always a deposit, since every header is followed by its deposit in the same
        // pass, so getData() holds a CoinDepositInfo. One header per month therefore needs the
        // server to return deposits in time order. For example, March, March and February give
        // [Mar, d, d, Feb, d], and a next page starting in February adds no new header.
        if (pageNumber == 1) {
            deposits.clear();
        }
        // Set before notifyDataSetChanged so the footer binds with the new value.
        adapter.setHasNextPage(depositWithdrawalLogs.isHas_next());
        List<CoinDepositInfo> logs = depositWithdrawalLogs.getData();
        for (int i = 0; i < logs.size(); i++){
            CoinDepositInfo log = logs.get(i);
            // Records after the first are compared with the one before them in the same page.
            if (i > 0){
                CoinDepositInfo preLog = logs.get(i - 1);
                if (!TimeUtils.isSameMonth(preLog.getCreate_time(), log.getCreate_time())){
                    // A header row keeps only the record's create_time, and bindMonthHeader
                    // formats that time.
                    deposits.add(new HistoryItem(log.getCreate_time(), 1));
                }
            }else if (i == 0){
                // Right after the page 1 clear the list is empty, so the first record of a new
                // list always gets a header.
                if (deposits.size() > 0){
                    HistoryItem<CoinDepositInfo> info = deposits.get(deposits.size() - 1);
                    if (!TimeUtils.isSameMonth(info.getData().getCreate_time(), log.getCreate_time())){
                        deposits.add(new HistoryItem(log.getCreate_time(), 1));
                    }
                }else {
                    deposits.add(new HistoryItem(log.getCreate_time(), 1));
                }
            }
            // The deposit row is added after any header, so a header always comes just before the
            // first deposit of its month.
            deposits.add(new HistoryItem<>(log, 0));
        }
        // The whole list is refreshed because page 1 replaces every row and later pages only
        // append.
        adapter.notifyDataSetChanged();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolling can trigger a load.
            if (dy > 0){
                // These are read from the layout manager on every downward scroll, even when
                // canLoadMore is false.
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore){
                    // True once the last row, the footer, is on screen. For example, 10 visible
                    // rows from position 45 out of 55 gives 55 >= 55. totalCount includes the
                    // footer.
                    if ((visibleCount + firstVisiblePosition) >= totalCount){
                        canLoadMore = false;
                        // The page number is advanced before the request; loadDeposits reads it
                        // when building the call.
                        pageNumber++;
                        loadDeposits();
                    }
                }
            }

        }
    };

    /**
     * Exactly one of the empty view and the list is visible after each call.
     */
    private void showEmptyState(boolean show){
        if (show){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts after onCreateView has created the adapter that appendDeposits uses. A
        // view made again starts over from page 1, which replaces the rows the list still holds.
        pageNumber = 1;
        // No page is loaded by scrolling until page 1 has arrived and set this back to true.
        canLoadMore = false;
        loadDeposits();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds the coin type when the fragment is made through newInstance.
        coinType = getArguments().getString("coin_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_withdraw_history, container, false);
        // The default Realm is opened once per created view and closed again in onDestroyView.
        realm = Realm.getDefaultInstance();
        recyclerView = rootView.findViewById(R.id.rv_withdraw_history);
        layoutManager = new LinearLayoutManager(getActivity());
        // Read once when the view is created; a later change to this row does not reach the
        // adapter.
        AssetConfirmation confirmation = realm.where(AssetConfirmation.class)
                .equalTo("asset_type", coinType)
                .findFirst();
        // When no row exists, 6 is used as the confirmation target. The adapter shares
        // this.deposits, so appendDeposits changes what it shows.
        adapter = new CoinDepositAdapter(getActivity(), this.deposits, confirmation != null ? confirmation.getCan_withdraw_confirm() : 6);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener is added after the adapter is set, and both use the layoutManager
        // created above.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        emptyView = rootView.findViewById(R.id.rl_empty);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // realm is used only in onCreateView and is null if the view was never created.
        if (realm != null){
            realm.close();
        }
    }
}
