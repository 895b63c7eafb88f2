/*
 * A callback interface with one method, onRefresh, that takes no arguments.
 */
package com.cyrinix.book.ad;

public interface BookWidgetAdListener {
    void onRefresh();
}
