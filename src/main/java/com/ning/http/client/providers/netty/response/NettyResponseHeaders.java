/*
 * Adapts Netty HTTP headers to the client's case-insensitive header map. The map is built once in
 * the constructor, and the same instance is returned by every getHeaders call. Trailing headers,
 * when present, are appended after the main ones, and their presence sets the superclass flag.
 */
package com.ning.http.client.providers.netty.response;

import com.ning.http.client.FluentCaseInsensitiveStringsMap;
import com.ning.http.client.HttpResponseHeaders;

import java.util.Map;

import org.jboss.netty.handler.codec.http.HttpHeaders;

public class NettyResponseHeaders extends HttpResponseHeaders {

    private final HttpHeaders responseHeaders;
    private final HttpHeaders trailingHeaders;
    private final FluentCaseInsensitiveStringsMap headers;

    public NettyResponseHeaders(HttpHeaders responseHeaders) {
        this(responseHeaders, null);
    }

    public NettyResponseHeaders(HttpHeaders responseHeaders, HttpHeaders traillingHeaders) {
        super(traillingHeaders != null);
        this.responseHeaders = responseHeaders;
        this.trailingHeaders = traillingHeaders;
        // This must run after both header fields are assigned, because computerHeaders reads them.
        this.headers = computerHeaders();
    }

    /**
     * Uses add rather than replace, so a name that repeats or appears in both sets keeps all its
     * values in order, with main headers first and then trailers.
     */
    private FluentCaseInsensitiveStringsMap computerHeaders() {
        FluentCaseInsensitiveStringsMap h = new FluentCaseInsensitiveStringsMap();
        for (Map.Entry<String, String> header : responseHeaders) {
            h.add(header.getKey(), header.getValue());
        }
        if (trailingHeaders != null) {
            for (Map.Entry<String, String> header : trailingHeaders) {
                h.add(header.getKey(), header.getValue());
            }
        }
        return h;
    }

    @Override
    public FluentCaseInsensitiveStringsMap getHeaders() {
        return headers;
    }
}
