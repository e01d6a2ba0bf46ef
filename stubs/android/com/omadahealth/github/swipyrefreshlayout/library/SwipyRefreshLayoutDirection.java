// Stand-in for the unserved omadahealth SwipyRefreshLayout library: only the members this app calls.
package com.omadahealth.github.swipyrefreshlayout.library;

/** The edge of the content that a {@link SwipyRefreshLayout} is pulled from. */
public enum SwipyRefreshLayoutDirection {
    /** Pulling down while the content is scrolled to its top. */
    TOP,
    /** Pulling up while the content is scrolled to its bottom. */
    BOTTOM
}
