/*
 * Sends sign-in credentials to a server as a form POST and turns the JSON reply into a success
 * flag.
 */
package com.bridaria.ringstudio.communication;

import android.content.Context;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationLayer {

    public static boolean getSignInData(Context context, String selected_url, String ringID,
                                        String password) throws Exception {
        Log.e("url is", "" + selected_url);
        // The ID and the password go out as form fields named u and p.
        RequestBody requestBody = new FormBody.Builder()
                .add("u", ringID).add("p", password).build();
        String webServerResponse = WebServerOperation.sendHTTPPostRequestToServer(selected_url,
                requestBody);
        Log.e("Server response", "*****" + webServerResponse);
        return parseSignInData(webServerResponse);
    }

    private static boolean parseSignInData(String jData) throws JSONException {

        // A reply that is not a JSON object, including the empty string returned on a network
        // failure, makes this throw JSONException, which reaches the caller; a valid object
        // without sucs gives false.
        JSONObject jObject = new JSONObject(jData);
        if (jObject != null && jObject.has("sucs")) {
            return jObject.getBoolean("sucs");
        } else {
            return false;
        }
    }

}
