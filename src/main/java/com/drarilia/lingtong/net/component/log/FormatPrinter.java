/*
 * Contract for printing logged HTTP traffic, with separate JSON-body and file-body methods for
 * both requests and responses; the response methods take timing, success flag, status code, header
 * text, segments, message and URL.
 */
package com.drarilia.lingtong.net.component.log;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;

public interface FormatPrinter {

    void printJsonResponse(long chainMs, boolean isSuccessful, int code, String headers,
                           MediaType mediaType, String bodyString, List<String> segments, String message, String responseUrl);

    void printFileResponse(long chainMs, boolean isSuccessful, int code, String headers,
                           List<String> segments, String message, String responseUrl);

    void printJsonRequest(Request request, String uri);

    void printFileRequest(Request request);
}
