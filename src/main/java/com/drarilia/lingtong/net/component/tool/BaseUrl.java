/*
 * Supplies an OkHttp HttpUrl to be used as a base URL.
 */
package com.drarilia.lingtong.net.component.tool;

import okhttp3.HttpUrl;

/**
 * baseUrl
 */

public interface BaseUrl {
    HttpUrl url();
}
