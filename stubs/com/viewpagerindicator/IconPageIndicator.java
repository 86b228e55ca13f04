// Stand-in for ViewPagerIndicator's IconPageIndicator (com.viewpagerindicator, no usable artifact,
// and the app calls setIconPagerAdapter, which the published 2.4.1 lacks): a horizontal row of one
// ImageView per adapter item, rebuilt on notifyDataSetChanged().
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView {
    private final LinearLayout iconsLayout;
    private IconPagerAdapter adapter;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(iconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIconPagerAdapter(IconPagerAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /** Replaces the icons with one ImageView per adapter item, showing getIconResId(i). */
    public void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        if (adapter != null) {
            for (int i = 0, n = adapter.getCount(); i < n; i++) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(adapter.getIconResId(i));
                iconsLayout.addView(icon, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
    }
}
