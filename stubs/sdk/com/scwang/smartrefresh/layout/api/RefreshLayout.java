/* Stand-in for SmartRefreshLayout 1.x's RefreshLayout (not served by a registry here): the layout handed to the listeners. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
