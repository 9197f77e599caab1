/*
 * Shows the tickers of one asset type in a list with pull-to-refresh, reloading them every 10
 * seconds while the page is visible. newInstance puts the asset type in the arguments, and
 * onCreate reads it and registers on the default EventBus. onCreateView builds the adapter over
 * the tickers list, and onActivityCreated does a first load. Visibility changes start and stop the
 * polling scheduler, and an ExitAppEvent or onDestroy stops it too. Every load, whether from a
 * swipe, the first load or the scheduler, goes through loadTickers on the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.TickerClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.Ticker;
import com.dallavan.trade.utils.NetworkUtils;
import com.dallavan.trade.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TickerListFragment extends Fragment {
    private TickerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView pages;
    /**
     * The adapter holds this same list object. loadTickers clears and refills it in place, so
     * after notifyDataSetChanged the adapter shows the new data without being rebuilt.
     */
    private List<Ticker> tickers = new ArrayList<>();
    private String assetType;
    private ScheduledExecutorService scheduler;
    /**
     * Bound to the main looper so that polling ticks, which run on the scheduler's thread, can
     * hand loadTickers to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no asset type there is nothing to load, so the spinner stops at once instead of
            // waiting for a response that never comes.
            if (TextUtils.isEmpty(assetType)) {
                refreshLayout.setRefreshing(false);
            } else {
                loadTickers();
            }
        }
    };

    public static TickerListFragment newInstance(String type) {
        TickerListFragment fragment = new TickerListFragment();
        Bundle args = new Bundle();
        args.putString("asset_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    // Reloads the tickers every 10 seconds.
    private void startPolling() {
        // A new single-thread scheduler is made each time the page becomes visible, after the
        // one still running (if any) is shut down. The zero initial delay makes the first load
        // run at once. setUserVisibleHint(false), onExitApp and onDestroy shut it down. Each load
        // is posted to the main thread, where its toast and the refresh spinner belong.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(TickerListFragment.this::loadTickers);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Does nothing when assetType is empty. Without a network it shows a toast and stops any
     * running spinner; otherwise it requests tickers for assetType and handles the reply in the
     * observer below.
     */
    private void loadTickers() {
        if (!TextUtils.isEmpty(assetType)){
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToastResId(getActivity(), R.string.check_network);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                TickerClient.getInstance()
                        .getTicker(assetType)
                        .subscribe(new BaseObserver() {
                            public void handleResult(HttpResult<List<Ticker>> response) {
                                // The spinner stops before the code is checked, so it ends on
                                // success and on a non-zero code alike; a non-zero code keeps the
                                // old list and shows the message.
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                if (response.getCode() == 0) {
                                    tickers.clear();
                                    tickers.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast(getActivity(), response.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                ToastUtils.showToast(getActivity(), e.getMessage());
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((HttpResult) o);
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Does the first load when the fragment is created, apart from the polling that
        // setUserVisibleHint starts.
        loadTickers();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        assetType = args.getString("asset_type");
        // Registered here and unregistered in onDestroy, so onExitApp can stop polling for as long
        // as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_quotes_child, container, false);
        pages = v.findViewById(R.id.home_recycler_view);
        pages.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TickerAdapter(getActivity(), tickers);
        pages.setAdapter(adapter);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(refreshListener);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A page destroyed while shown (its screen closed) gets no setUserVisibleHint(false).
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onExitApp(ExitAppEvent event) {
        // The isShutdown check skips a scheduler that is already stopped.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the page starts a fresh scheduler through startPolling. Hiding it stops the
        // current one with shutdownNow, which interrupts a running tick rather than waiting for
        // it.
        if (isVisibleToUser) {
            startPolling();
        } else {
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
            }
        }
    }
}
