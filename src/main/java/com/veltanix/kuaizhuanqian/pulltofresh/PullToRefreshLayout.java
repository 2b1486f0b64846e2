/*
 * Adds no behaviour to RelativeLayout: each constructor only passes its arguments to the matching
 * super constructor, so layout and touch handling are RelativeLayout's own. The AttributeSet
 * constructor is the one layout inflation uses.
 */
package com.veltanix.kuaizhuanqian.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container around MoreAdvertisementActivity's list.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
