package com.cyrinix.book.ad;

/**
 * Told by BookWidget when it refreshes its page, so the host can resume its ad.
 */
public interface BookWidgetAdListener {
    /**
     * Runs on every page refresh, not once, so the handler must cope with repeated calls.
     */
    void onRefresh();
}
