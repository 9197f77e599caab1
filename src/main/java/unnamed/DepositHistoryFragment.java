/*
 * Lists the user's finished deposits page by page, grouped under month headers, and shows an empty
 * view when the first page has none. onActivityCreated resets paging and calls loadDeposits. Each
 * page of 20 comes back through handleDeposits and appendDeposits, which filter rows, insert
 * headers and notify the adapter that shares the items list. The scroll listener requests the next
 * page when the list reaches its end, and canLoadMore stops a second request from starting while
 * one is pending.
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
import com.dallavan.trade.model.CnyDepositInfo;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepositHistoryFragment extends Fragment {
    /**
     * Shared with the adapter by reference; page 1 clears it and later pages append to it.
     */
    private List<HistoryItem<CnyDepositInfo>> items = new ArrayList<>();
    /**
     * Page number of the last request. It is raised before each scroll load and lowered again if
     * that load fails.
     */
    private int page = 1;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CnyDepositAdapter adapter;
    private View emptyView;

    private int visibleCount;
    private int totalCount;
    private int firstVisiblePosition;
    /**
     * False while a request is pending, and also after the first page fails or comes back empty,
     * so scrolling then loads nothing.
     */
    private boolean canLoadMore;
    
    /**
     * page starts at 1. On error the message is toasted; a later page that failed is asked for
     * again at the next scroll to the end.
     */
    private void loadDeposits() {
        ApiClient.getInstance().getCnyDepositHistory(20, page).subscribe(
                new BaseObserver<ArrayListCommonRes<List<CnyDepositInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getActivity(), e.getMessage());
                        // For page 1 nothing is changed here, so canLoadMore stays false.
                        if (page > 1) {
                            page--;
                            canLoadMore = true;
                        }
                    }

                    @Override
                    public void onNext(ArrayListCommonRes<List<CnyDepositInfo>> cnyDepositInfoList) {
                        handleDeposits(cnyDepositInfoList);
                    }
                }
        );
    }

    private void handleDeposits(ArrayListCommonRes<List<CnyDepositInfo>> depositInfoList) {
        // The size is checked before unfinished rows are filtered out, so a first page with only
        // unfinished deposits shows an empty list rather than the empty view. An empty later page
        // still reaches appendDeposits, which updates the footer's has-next state.
        if (page == 1 && depositInfoList.getData().size() == 0) {
            showEmpty(true);
        } else {
            showEmpty(false);
            appendDeposits(depositInfoList);
            // Set true whatever has_next says; has_next only drives the footer text.
            canLoadMore = true;
        }
    }

    private void appendDeposits(ArrayListCommonRes<List<CnyDepositInfo>> depositInfoList) {
        if (page == 1) {
            items.clear();
        }
        // Tells the footer to show loading or the no-more-pages text; this shows with the notify
        // at the end.
        adapter.setHasNext(depositInfoList.isHas_next());

        // Keep only finished deposits
        List<CnyDepositInfo> depositInfos = depositInfoList.getData();
        // Removing through the iterator edits the response list in place, without the
        // ConcurrentModificationException that list.remove inside a for-each loop would raise.
        Iterator<CnyDepositInfo> iterator = depositInfos.iterator();
        while(iterator.hasNext()) {
            if (!"finish".equals(iterator.next().getStatus())) {
                iterator.remove();
            }
        }

        // Type 1 is a month header, inserted whenever the month changes; type 0 is a deposit row
        for (int i = 0; i < depositInfos.size(); i++) {
            CnyDepositInfo depositInfo = depositInfos.get(i);
            if (i > 0) {
                if (!isSameMonth(depositInfos.get(i - 1).getCreate_time(), depositInfo.getCreate_time())) {
                    // A header is built from the deposit's create_time with type 1 and goes just
                    // before the deposit it introduces.
                    items.add(new HistoryItem(depositInfo.getCreate_time(), 1));
                }
            } else if (i == 0) {
                // The first deposit of a later page is compared with the last listed item, which
                // is always a deposit row because every header is added directly before one. A
                // page starting in May after a page ending in May adds no header.
                if (items.size() > 0) {
                    if (!isSameMonth(items.get(items.size() - 1).getData().getCreate_time(), depositInfo.getCreate_time())) {
                        items.add(new HistoryItem(depositInfo.getCreate_time(), 1));
                    }
                } else {
                    // The first deposit in an empty list always gets a header.
                    items.add(new HistoryItem(depositInfo.getCreate_time(), 1));
                }
            }
            items.add(new HistoryItem<>(depositInfo, 0));
        }
        // Runs even if every row was filtered out, so the footer still picks up the new has-next
        // state.
        adapter.notifyDataSetChanged();
    }

    private void showEmpty(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both times get the same BigDecimal round-trip and truncation to long as in the adapter
     * before their "yyyy-MM" strings are compared, so a month of another year is another month.
     */
    private boolean isSameMonth(double time1, double time2) {
        time1 = Double.valueOf(new BigDecimal(time1).toPlainString());
        String month1 = TimeUtils.formatTimestamp((long) time1, "yyyy-MM");
        time2 = Double.valueOf(new BigDecimal(time2).toPlainString());
        String month2 = TimeUtils.formatTimestamp((long) time2, "yyyy-MM");
        return month1.equals(month2);
    }
    
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the visible child count
                // covers the item count, footer included: 5 children from position 16 with 21
                // items gives 21 >= 21. canLoadMore is cleared before the call so later scroll
                // events cannot start a second request.
                if (canLoadMore && visibleCount + firstVisiblePosition >= totalCount) {
                    canLoadMore = false;
                    page = page + 1;
                    loadDeposits();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has created the adapter and views that handleDeposits uses. A
        // view made again starts over from page 1, which replaces the rows the list still holds.
        page = 1;
        // Kept false until page 1 arrives, so scrolling cannot request page 2 first.
        canLoadMore = false;
        loadDeposits();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_withdraw_history, container, false);
        recyclerView = rootView.findViewById(R.id.rv_withdraw_history);

        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter gets the same list that appendDeposits changes; new rows appear only after
        // notifyDataSetChanged.
        adapter = new CnyDepositAdapter(getActivity(), items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        emptyView = rootView.findViewById(R.id.rl_empty);

        return rootView;
    }
}
