// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator, no usable artifact):
// the source of one icon per page for IconPageIndicator.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource id of the icon shown for the page at index. */
    int getIconResId(int index);

    /** Number of icons to show. */
    int getCount();
}
