/*
 * OkHttp interceptor that tags outgoing requests and reroutes some of them. A request carrying a
 * ruivi header has that header removed and its scheme, host and port swapped for the fixed door
 * server base. In both branches where a request is sent on normally, a mobileType header with the
 * value android is added before the chain proceeds.
 */
package com.drarilia.lingtong.net.component.interceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Redirects requests marked with the "ruivi" header to the door server and adds the client type header.
 */
public class RspCheckIntercept implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        List<String> name = request.headers("ruivi");
        // OkHttp's headers(name) returns an empty list when the header is absent, so the size
        // check is what separates the two branches.
        if (name != null && name.size() > 0) {
            HttpUrl oldHttpUrl = request.url();
            Request.Builder builder = request.newBuilder();
            builder.removeHeader("ruivi");
            HttpUrl baseUrl = HttpUrl.parse("http://door.example:81/");
            if (baseUrl != null) {
                // Only scheme, host and port are replaced; a call to /menjin.php/Carapi/carlist
                // with its query keeps that path and query and changes only its server.
                HttpUrl newFullUrl = oldHttpUrl
                        .newBuilder()
                        .scheme(baseUrl.scheme())
                        .host(baseUrl.host())
                        .port(baseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();
                request = addHeader(request);
            }
        } else {
            request = addHeader(request);
        }

        return chain.proceed(request);
    }

    private Request addHeader(Request request) {
        String endpoint = request.url().toString();
        Request.Builder reqBuilder = request.newBuilder();

        // addHeader appends a value, so a request that already has mobileType ends up with two
        // values.
        reqBuilder.addHeader("mobileType", "android");

        return reqBuilder.build();
    }
}
