package com.symevo.cnblogs.rest;

import com.symevo.cnblogs.util.Logger;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Runs the request on RestClient's client with the login cookies. Returns the reply's body
     * whatever its status, or null when the request fails.
     */
    public static String execute(HttpUriRequest request) {
        String cookies = RestClient.getInstance().getCookies();
        if (cookies.length() > 0) {
            request.addHeader("Cookie", cookies);
        }
        try {
            return EntityUtils.toString(RestClient.getClient().execute(request).getEntity(), "UTF-8");
        } catch (IOException e) {
            Logger.warn(TAG, "request failed: " + e.getMessage());
            return null;
        }
    }
}
