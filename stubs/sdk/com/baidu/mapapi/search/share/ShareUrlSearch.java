/* Stand-in for the Baidu search SDK's ShareUrlSearch (the maker's server): builds a map link for a point. */
package com.baidu.mapapi.search.share;

import android.net.Uri;

public class ShareUrlSearch {
    private OnGetShareUrlResultListener listener;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        if (listener == null || option.location == null) {
            return false;
        }
        String url = "https://map.baidu.com/?latlng=" + option.location.latitude + "," + option.location.longitude
                + "&title=" + Uri.encode(option.name) + "&content=" + Uri.encode(option.snippet);
        // Answers at once on the caller's thread; the real SDK calls back after a server request.
        listener.onGetLocationShareUrlResult(new ShareUrlResult(url));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
