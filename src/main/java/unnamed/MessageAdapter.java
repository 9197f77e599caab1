/*
 * Binds a list of messages into a RecyclerView and adds one footer row after them. Row type 0 is a
 * message, showing time, title, content and a coloured type label, and opens a web page for that
 * message when tapped. Row type 1 is the footer, which shows either a loading spinner or a
 * no-more-pages text depending on hasNext. The adapter keeps the list it is given, so items the
 * caller adds appear after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.Message;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.TimeUtils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<Message> messages;
    private Context context;
    /**
     * Starts false, so the footer shows the no-more-pages text until setHasNext(true) is called.
     */
    private boolean hasNext;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        TextView titleText;
        TextView timeText;
        TextView typeText;
        View rootLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.message_content_tv);
            titleText = itemView.findViewById(R.id.message_title_tv);
            typeText = itemView.findViewById(R.id.message_type_tv);
            timeText = itemView.findViewById(R.id.message_time_tv);
            rootLayout = itemView.findViewById(R.id.rl_root);
        }
    }

    private void bindMessageItem(MessageViewHolder holder, final Message message) {
        // create_time is formatted with the pattern "yyyy-MM-dd HH:mm:ss".
        holder.timeText.setText(TimeUtils.formatTimestamp(message.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        holder.titleText.setText(message.getTitle());
        // The raw type string is written first, so a type not matched below keeps that text and
        // the layout's default background.
        holder.typeText.setText(message.getMessage_type());
        holder.contentText.setText(message.getContent());

        message.getMessage_type();
        // A null message type would throw here, since switching on a String calls its hashCode.
        // Each of the three known types gets its own background and a localized label.
        switch (message.getMessage_type()) {
            case "announcement":
                holder.typeText.setBackgroundResource(R.drawable.bg_message_official_announcement);
                holder.typeText.setText(R.string.official_announce);
                context.getString(R.string.official_announce);
                break;
            case "deposit_withdraw":
                holder.typeText.setBackgroundResource(R.drawable.bg_message_charge);
                holder.typeText.setText(R.string.deposit_withdraw);
                context.getString(R.string.deposit_withdraw);
                break;
            case "notice_setting":
                holder.typeText.setBackgroundResource(R.drawable.bg_message_safe);
                holder.typeText.setText(R.string.account_safe);
                context.getString(R.string.account_safe);
                break;
        }

        // The listener captures this row's message, so each tap opens the page for the message
        // bound last to this holder.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonActivity.class);
                intent.putExtra("fragment_type", 554);
                // The base address comes from the "trade.web.url" system property, falling back to
                // a built-in default, and the message id is appended as a query parameter.
                intent.putExtra("url", System.getProperty("trade.web.url", "https://m.exchange.example") + "/pages/message/index.html?message_id=" + message.getMessage_id());
                context.startActivity(intent);
            }
        });
    }

    private void bindLoadingItem(LoadingViewHolder holder) {
        // hasNext true shows the spinner with the loading text; false hides the spinner and says
        // there is no next page.
        if (hasNext) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.loadingText.setText(R.string.loading_data);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.loadingText.setText(R.string.has_not_next_page);
        }
    }

    /**
     * Does not notify the adapter; the caller has to refresh the footer row itself.
     */
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    // one extra row at the end for the loading footer
    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, so there is no footer either. With 3 messages the
        // count is 4 and the footer is at position 3.
        return messages.size() == 0 ? 0 : messages.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. With 3 messages, positions 0 to 2 give 0 and
        // position 3 gives 1.
        return position == getItemCount() -1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                // Type 0 positions are always below messages.size(), so get(position) stays in
                // range.
                bindMessageItem((MessageViewHolder) holder, messages.get(position));
                break;
            }
            case 1: {
                bindLoadingItem((LoadingViewHolder) holder);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 are produced by getItemViewType; any other value would return null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.item_message, parent, false);
                holder  = new MessageViewHolder(view);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(view);
                break;
            }
        }
        return holder;
    }
}
