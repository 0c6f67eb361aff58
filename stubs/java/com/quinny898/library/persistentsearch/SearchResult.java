/*
 * Stand-in for SearchResult of the persistentsearch library (com.quinny898.library.persistentsearch),
 * which the registry does not serve: one suggestion of a SearchBox.
 */
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {

    final String title;
    final Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
