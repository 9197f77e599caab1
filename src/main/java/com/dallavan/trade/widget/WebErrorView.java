/*
 * Error placeholder for a web page. It inflates layout_error_view and turns its refresh text into
 * a click target that forwards to an OnRefreshListener. All three constructors inflate the layout,
 * so refreshText is set before setRefreshListener can be called.
 */
package com.dallavan.trade.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.trade.R;

public class WebErrorView extends LinearLayout {
    private TextView refreshText;

    public WebErrorView(Context context) {
        super(context);
        initView();
    }

    public WebErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_error_view, this);
        refreshText = findViewById(R.id.tv_refresh);
    }

    public interface OnRefreshListener{
        void onRefresh();
    }

    /**
     * Each call replaces the earlier click listener. The listener runs on every tap, and a null
     * listener throws a NullPointerException only when the text is tapped.
     */
    public void setRefreshListener(final OnRefreshListener listener) {
        refreshText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefresh();
            }
        });
    }

}
