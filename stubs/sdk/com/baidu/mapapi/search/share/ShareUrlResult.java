/* Stand-in for the Baidu search SDK's ShareUrlResult. */
package com.baidu.mapapi.search.share;

public class ShareUrlResult {
    private final String url;

    public ShareUrlResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
