/*
 * Builds a HEAD request from the fields collected by GetBuilder.
 */
package com.zenmeno.bracelet.http.builder;

import com.zenmeno.bracelet.http.request.OtherRequest;
import com.zenmeno.bracelet.http.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        // Passes null for both body arguments; only method, URL, tag, params and headers are used.
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
