/*
 * Shows a paged list of announcements, fetching 20 per request and asking for the next page when
 * the user scrolls down to the end. onCreateView finds the RecyclerView, then onActivityCreated
 * wires the adapter, layout manager and scroll listener and loads page 1. Each response appends to
 * the list that the adapter shares. The loading flag and the page counter gate requests: a
 * non-empty page sets loading to true, and the scroll listener clears it and raises page before
 * sending the next request.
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
import com.dallavan.trade.model.AnnouncementRes;
import com.dallavan.trade.model.httpbody.ArrayListCommonRes;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListFragment extends Fragment {

    private RecyclerView recyclerView;
    private AnnouncementAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * These three are refreshed on each downward scroll and read right away; they carry no state
     * between calls.
     */
    private int firstVisiblePosition;
    private int visibleCount;
    private int totalCount;

    /**
     * True means a page has arrived and another request may be sent; false while a request is
     * outstanding or before the first data.
     */
    private boolean loading;
    private List<AnnouncementRes> announcements = new ArrayList<>();
    private int page = 1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AnnouncementAdapter(getActivity(), announcements);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        loadAnnouncements();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Example: 8 visible rows starting at position 13, out of 21 items, give 21 >= 21,
                // so the next page is requested. Clearing loading first stops further scroll
                // events from sending a second request.
                if (loading && (visibleCount + firstVisiblePosition >= totalCount)) {
                    loading = false;
                    page++;
                    loadAnnouncements();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_frag, container, false);
        recyclerView = view.findViewById(R.id.rv_message);
        return view;
    }

    private void loadAnnouncements() {
        ApiClient.getInstance().getAnnouncementList(20, page)
                .subscribe(new BaseObserver<ArrayListCommonRes<List<AnnouncementRes>>>() {
                    @Override
                    public void onNext(ArrayListCommonRes<List<AnnouncementRes>> res) {
                        // A null or empty page changes nothing, so loading stays as it was and the
                        // list is not redrawn.
                        if (res.getData() != null && res.getData().size() > 0) {
                            if (page == 1) {
                                // Page 1 replaces the earlier content instead of adding to it.
                                announcements.clear();
                            }
                            adapter.setHasNextPage(res.isHas_next());
                            announcements.addAll(res.getData());
                            adapter.notifyDataSetChanged();
                            loading = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When page 1 fails, page and loading are both left unchanged.
                        ToastUtils.showToast(getActivity(), e.getMessage());
                        // A later page that failed is asked for again on the next scroll.
                        if (page > 1) {
                            page--;
                            loading = true;
                        }
                    }
                });
    }
}
