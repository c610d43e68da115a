package com.dalmevik.viewpagerindicator;

/**
 * Supplies a drawable resource to use as the icon of each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);
    
    /**
     * Number of pages that have an icon index.
     */
    int getCount();
}
