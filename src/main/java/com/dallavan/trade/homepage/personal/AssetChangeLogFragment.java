/*
 * Shows a paged list of the user's asset changes, filtered by a coin and an operation picked from
 * two drop-down menus, with a month header placed wherever the month changes. onCreateView wires
 * the RecyclerView and starts two requests: page 1 of the log and the coin settings, which later
 * fill both menus. Picking a menu item resets page to 1 and reloads. Scrolling down to the last
 * row asks for the next page while canLoadMore is set. Each answer either shows the empty view or
 * goes through appendLogs; page, canLoadMore and the filter fields are shared by the listeners and
 * the network callbacks.
 */
package com.dallavan.trade.homepage.personal;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.homepage.personal.ChangeLogAdapter.ChangeLogItem;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.AssetChangeLog;
import com.dallavan.trade.model.AssetChangeRes;
import com.dallavan.trade.model.CoinType;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.utils.AppConfig;
import com.dallavan.trade.utils.TimeUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.MenuAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AssetChangeLogFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout coinTypeLayout, tradeTypeLayout;
    private RecyclerView recyclerView;
    private List<ChangeLogItem> logItems = new ArrayList<>();
    private ChangeLogAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll figures taken from the layout manager on each downward scroll; only the
     * bottom-of-list check in scrollListener reads them.
     */
    private int visibleCount;
    private int totalCount;
    private int firstVisiblePosition;
    /**
     * Set true after a successful page that has a next one, or a later page that failed, and
     * cleared before each scroll load, so a fast scroll past the bottom cannot start a second
     * request for the same page.
     */
    private boolean canLoadMore;
    private PopupWindow popupWindow;
    private TextView tradeTypeText, coinTypeText;//资产操作类型,币种类型
    private List<String> tradeTypeNames = new ArrayList<>();  //资产操作类型
    private List<String> coinTypeNames = new ArrayList<>(); //币种类型
    private View emptyView;
    /**
     * The coin sent with the first request, before any pick from the coin menu.
     */
    private String selectedCoin = "CNY";
    /**
     * Null asks for all operations: the first request sends null, and picking the "all" entry at
     * position 0 sets it back to null.
     */
    private String selectedOperation;
    /**
     * The field is advanced before the scroll request, and set back if that page fails, so
     * appendLogs clears the list only when a filter reset it to 1.
     */
    private int page = 1;   //分页查询
    private List<String> operationValues = new ArrayList<>();//交易类型值
    /**
     * Null until loadCoinType's answer arrives; until then onClick ignores taps on both filter
     * rows.
     */
    private CoinType coinType;

    /**
     * Only downward scrolls (dy > 0) are checked. Example: 10 rows shown with the first at
     * position 40 and 50 items in all gives 40 + 10 >= 50, so the next page is requested.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                //滑动到底部时加载下一页
                if (canLoadMore && (visibleCount + firstVisiblePosition) >= totalCount) {
                    canLoadMore = false;
                    // The pre-increment stores the new page in the field before the request, so
                    // appendLogs sees a page above 1 and appends instead of clearing.
                    loadPage(++page);
                }
            }
        }
    };
    /**
     * The position indexes coinTypeNames, which onClick rebuilt from the settings just before
     * showing this menu.
     */
    private AdapterView.OnItemClickListener coinTypeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            coinTypeText.setText(coinTypeNames.get(position));
            selectedCoin = coinTypeNames.get(position);
            dismissMenu();
            // Going back to page 1 makes appendLogs drop the rows loaded for the previous coin.
            page = 1;
            loadPage(page);
        }
    };
    private AdapterView.OnItemClickListener tradeTypeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            tradeTypeText.setText(tradeTypeNames.get(position));
            // The position indexes operationValues, whose first entries are filled in the same
            // order as tradeTypeNames; each entry holds the first element of an operation pair,
            // which is the value sent to the server.
            selectedOperation = operationValues.get(position);
            if (position == 0)
                selectedOperation = null;
            dismissMenu();
            page = 1;
            loadPage(page);
        }
    };

    /**
     * Only stores the settings answer; on error coinType stays null and both filter rows keep
     * ignoring taps.
     */
    private void loadCoinType() {
        ApiClient.getInstance().getAssetSetting().subscribe(new BaseObserver<CoinType>() {
            @Override
            public void onNext(CoinType coinType) {
                handleCoinType(coinType);
            }

            private void handleCoinType(CoinType coinType) {
                AssetChangeLogFragment.this.coinType = coinType;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Asks for 50 entries of the given page with the current coin and operation. The parameter
     * shadows the field, so the callbacks below test and roll back the page that was requested,
     * not whatever the field holds when the answer arrives.
     */
    private void loadPage(final int page) {
        ApiClient.getInstance().getAssetChangeLog(selectedCoin, selectedOperation, 50, page).subscribe(new Observer<HttpResult<AssetChangeRes>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(HttpResult<AssetChangeRes> result) {
                handleResult(result);
            }

            private void handleResult(HttpResult<AssetChangeRes> result) {
                int code = result.getCode();
                // Code 0 is success; the data object is read only on this branch.
                if (code == 0) {
                    // An empty later page keeps the current list; loading goes on while has_next.
                    if (page == 1 && result.getData().getCount() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        appendLogs(result.getData());
                        canLoadMore = result.getData().isHas_next();
                    }
                } else {
                    // Any other code shows the server's message and goes through the same rollback
                    // as a network error.
                    ToastUtils.showToast(getActivity(), result.getMessage());
                    undoPage();
                }
            }

            // A later page that failed is asked for again on the next scroll.
            private void undoPage() {
                if (page > 1) {
                    AssetChangeLogFragment.this.page = page - 1;
                    canLoadMore = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getActivity(), e.getMessage());
                undoPage();
            }
        });
    }

    /**
     * Builds a new focusable PopupWindow on every call and keeps it in popupWindow so dismissMenu
     * can close it. Its width is taken from the coin row, even when the menu is anchored to the
     * trade row.
     */
    private void showMenu(View view, List<String> values, AdapterView.OnItemClickListener itemClickListener) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_menu, null);
        popupWindow = new PopupWindow(contentView, coinTypeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = contentView.findViewById(R.id.ll_common_menu);
        listView.setAdapter(new MenuAdapter(getActivity(), values));
        listView.setOnItemClickListener(itemClickListener);
        // setElevation exists only from API 21 (Lollipop), so older devices show the menu without
        // a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(30);
        }
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Adds a header whenever the month changes between consecutive entries, and also across a page
     * boundary by comparing the first new entry with the last item already in the list. Example:
     * if the list ends with a March entry and the new page starts in February, a February header
     * goes before that entry.
     */
    private void appendLogs(AssetChangeRes result) {
        if (page == 1)
            logItems.clear();
        // Lets the adapter know whether another page exists, as given by has_next.
        adapter.setHasMore(result.isHas_next());
        List<AssetChangeLog> data = result.getData();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                AssetChangeLog assetChangeLog = data.get(i);
                if (i > 0) {
                    AssetChangeLog preAssetChangeLog = data.get(i - 1);
                    if (!isSameMonth(preAssetChangeLog.getTime(), assetChangeLog.getTime())) {
                        logItems.add(new ChangeLogItem(assetChangeLog.getTime()));
                    }
                } else if (i == 0) {
                    if (logItems.size() > 0) {
                        // The last item is always an entry, never a header, because each pass of
                        // the loop ends by adding an entry.
                        AssetChangeLog preAssetChangeLog = logItems.get(logItems.size() - 1).getChangeLog();
                        if (!isSameMonth(preAssetChangeLog.getTime(), assetChangeLog.getTime())) {
                            logItems.add(new ChangeLogItem(assetChangeLog.getTime()));
                        }
                    } else {
                        // An empty list, such as page 1 just after the clear, always starts with a
                        // header.
                        logItems.add(new ChangeLogItem(assetChangeLog.getTime()));
                    }
                }
                logItems.add(new ChangeLogItem(assetChangeLog));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares only the two-digit month text that TimeUtils.formatTimestamp gives for the "MM"
     * pattern. Two entries from the same month of different years therefore count as the same
     * month.
     */
    private boolean isSameMonth(double t1, double t2) {
        BigDecimal bigDecimal = new BigDecimal(t1);
        // The cast to long drops any fraction of the timestamp. For example, 1500000000.7 becomes
        // 1500000000 before formatting.
        String formatTimestamp = TimeUtils.formatTimestamp((long) Double.valueOf(bigDecimal.toPlainString()).doubleValue(), "MM");

        BigDecimal bigDecimal2 = new BigDecimal(t2);
        String formatTimestamp2 = TimeUtils.formatTimestamp((long) Double.valueOf(bigDecimal2.toPlainString()).doubleValue(), "MM");

        return formatTimestamp.equals(formatTimestamp2);
    }

    /**
     * Does nothing when no menu has been built or the menu is already closed, so both click
     * listeners can call it without checking.
     */
    private void dismissMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Both rows do nothing until coinType has arrived. The coin menu lists the first element of
     * each asset_type entry. The operation menu puts the all_type label first, then shows each
     * operation's first element when the app language is "en" and its second element otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coin_type:
                if (coinTypeNames != null && coinType != null) {
                    coinTypeNames.clear();
                    List<List<String>> assetTypes = coinType.getAsset_type();
                    for (List<String> list : assetTypes) {
                        coinTypeNames.add(list.get(0));
                    }
                    showMenu(coinTypeLayout, coinTypeNames, coinTypeClickListener);
                }
                break;
            case R.id.rl_trade_type:
                if (coinTypeNames != null && coinType != null) {
                    tradeTypeNames.clear();
                    List<List<String>> assetOperations = coinType.getAsset_operation();
                    tradeTypeNames.add(getString(R.string.all_type));
                    operationValues.add(getString(R.string.all_type));
                    for (List<String> list : assetOperations) {
                        operationValues.add(list.get(0));
                        if (AppConfig.getLanguage(getActivity()).equals("en")) {
                            tradeTypeNames.add(list.get(0));
                        } else {
                            tradeTypeNames.add(list.get(1));
                        }
                    }
                    showMenu(tradeTypeLayout, tradeTypeNames, tradeTypeClickListener);
                }
                break;
        }
    }

    /**
     * The adapter shares logItems, so changes made by appendLogs show once it notifies. The layout
     * manager is set here before the scroll listener can read it. The log and the settings are
     * requested at the same time, and either answer may come first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_asset_change_log, container, false);
        recyclerView = view.findViewById(R.id.asset_change_log_rv);
        adapter = new ChangeLogAdapter(getContext(), logItems);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        coinTypeLayout = view.findViewById(R.id.rl_coin_type);
        tradeTypeLayout = view.findViewById(R.id.rl_trade_type);
        coinTypeLayout.setOnClickListener(this);
        tradeTypeLayout.setOnClickListener(this);
        tradeTypeText = view.findViewById(R.id.tv_trade_type);
        coinTypeText = view.findViewById(R.id.tv_coin_type);
        recyclerView.addOnScrollListener(scrollListener);
        emptyView = view.findViewById(R.id.rl_empty);

        loadPage(page);
        loadCoinType();
        return view;
    }
}
