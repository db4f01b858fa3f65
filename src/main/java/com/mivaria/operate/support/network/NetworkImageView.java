/*
 * Plain ImageView with the code and layout-inflation constructors, the view type
 * NetworkImageLoader.into fills.
 */
package com.mivaria.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that NetworkImageLoader fills from a URL.
 */
public class NetworkImageView extends ImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from layout XML.
     */
    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
