/*
 * Shows a message's text and reports it as read. newInstance stores the text and id as arguments,
 * onCreate reads them back, onCreateView finds the text view, and onActivityCreated fills it and
 * sends readMessage for the id. The read request's answer and errors are both ignored.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;

public class MessageDetailFragment extends Fragment {

    private TextView contentView;

    private String message;
    private int messageId;

    /**
     * Arguments are the only way message and messageId get set, so onCreate needs the fragment to
     * be built through this method, or getArguments() is null.
     */
    public static MessageDetailFragment newInstance(String message, int messageId){
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("message_id", messageId);
        messageDetailFragment.setArguments(args);
        return messageDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_message_detail, container, false);
        contentView = root.findViewById(R.id.tv_content);
        return root;
    }

    private void loadDetail() {
        // This observer is given no disposable container, so nothing here cancels the request when
        // the fragment goes away.
        ApiClient.getInstance().readMessage(messageId).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult)o);
            }

            void  handleResult(HttpResult result){}
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text comes from the arguments and is shown at once, whatever the read request
        // returns.
        contentView.setText(this.message);
        loadDetail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.message = getArguments().getString("message");
        this.messageId = getArguments().getInt("message_id");
    }
}
