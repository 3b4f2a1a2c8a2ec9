/*
 * Volley request that POSTs a ready-made byte body with a content type chosen by the caller and
 * returns the response as text, with a 30-second timeout. The static read helper copies a content
 * URI into memory so callers can build that body.
 */
package com.alrato.im.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * POST 请求，请求体为给定的字节，返回字符串
 */
public class BodyRequest extends Request<String> {

    private final byte[] body;
    private final String contentType;
    private final Response.Listener<String> listener;

    public BodyRequest(String url, byte[] body, String contentType, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        // The error listener goes to the base class, while the success listener is kept here
        // because deliverResponse needs it.
        super(Method.POST, url, errorListener);
        this.body = body;
        this.contentType = contentType;
        this.listener = listener;
        // an upload that times out is not sent again, so nothing is posted twice
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes with the charset from the Content-Type header, falling back to UTF-8 when the
        // header names none.
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * 读取所选图片的全部字节
     */
    public static byte[] read(Context context, Uri uri) throws IOException {
        // openInputStream can throw FileNotFoundException, an IOException, which reaches the
        // caller before the try starts.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8192 bytes at a time until read returns -1, so the whole image ends up in
            // memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
