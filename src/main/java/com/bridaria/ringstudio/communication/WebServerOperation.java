/*
 * Posts a request body to a URL with OkHttp and returns the trimmed response text, or an empty
 * string if the call fails with an IOException.
 */
package com.bridaria.ringstudio.communication;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebServerOperation {

    public static String sendHTTPPostRequestToServer(String URLPath,
                                                     RequestBody requestBody) throws IOException {
        String response;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(URLPath).post(requestBody).build();
        try {
            // execute() blocks until the reply arrives, so this must not run on the Android main
            // thread; an HTTP error status does not throw, and its body is returned like any
            // other.
            Response responseObj = client.newCall(request).execute();
            response = responseObj.body().string();
            response = response.trim();

        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

}
