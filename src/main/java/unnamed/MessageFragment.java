/*
 * Shows the user's messages in a RecyclerView, 20 per page, and loads the next page when a
 * downward scroll reaches the end of the list. The fragment and MessageAdapter share one list:
 * each page is appended to it, and page 1 replaces its contents. An empty first page shows the
 * empty view. When the list first opens, a readAllMessage request is also sent and its result is
 * ignored.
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
import com.dallavan.trade.model.Message;
import com.dallavan.trade.model.MessageResponse;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment{

    private RecyclerView recyclerView;
    private View emptyView;
    private MessageAdapter adapter;
    private List<Message> messages = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * These three are refreshed on each downward scroll to decide whether the end of the list is
     * visible.
     */
    private int firstVisibleItemPosition;
    private int totalItemCount;
    private int visibleItemCount;
    /**
     * Gates paging. It becomes true only after a non-empty page arrives and false as soon as the
     * next request is sent, so at most one page request is pending at a time.
     */
    private boolean canLoadMore;

    /**
     * Pages are numbered from 1, and the number is increased before the next page is requested.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_frag, container, false);
        recyclerView = root.findViewById(R.id.rv_message);
        emptyView = root.findViewById(R.id.rl_empty);
        return root;
    }

    private void loadUnreadCount() {
        // Success and errors are both ignored, so a failure is not shown to the user.
        ApiClient.getInstance().readAllMessage().subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult)o);
            }

            void  handleResult(HttpResult result){}
        });
    }

    private void loadMessages() {
        // Asks for 20 items of the current page; the third argument is passed as null.
        ApiClient.getInstance().getMessageList(20, page, null).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {
                // After a failed request canLoadMore stays false and page has already moved on, so
                // scrolling requests no further pages.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleMessages((MessageResponse)o);
            }

            void  handleMessages(MessageResponse response){
                if ((response.getData() != null)) {
                    if (response.getData().size() > 0) {
                        // Page 1 replaces the list instead of appending to it.
                        if (page == 1) {
                            messages.clear();
                        }
                        adapter.setHasNext(response.isHas_next());
                        messages.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        // Paging is re-enabled whenever a non-empty page arrives, even if has_next
                        // is false; only the footer text reflects has_next.
                        canLoadMore = true;
                    }
                }
                // An empty or missing first page shows the empty view. An empty later page changes
                // nothing and leaves canLoadMore false, which stops paging.
                if ((page == 1) && (response.getData() == null || response.getData().size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter receives this fragment's own list, so messages.addAll followed by
        // notifyDataSetChanged updates the rows.
        adapter = new MessageAdapter(getActivity(), messages);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        loadMessages();
        loadUnreadCount();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls (dy > 0) are checked; upward scrolls never trigger a load.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // request the next page once the last item comes into view
                if (canLoadMore) {
                    // totalItemCount includes the footer. For example, with 20 messages plus the
                    // footer the total is 21; with 5 children visible and the first at position
                    // 16, 5 + 16 = 21 ≥ 21 triggers page 2.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        canLoadMore = false;
                        ++page;
                        loadMessages();
                    }
                }
            }
        }
    };
}
