package com.syrabex.geskacallerid;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs a GET on getBaseUrl() plus the first parameter. The result is the response body, or "" if
 * the status is not 200 or an IOException occurs, so callers never get null.
 */
public class CallAPI extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Call Remote API
     */
    @Override
    protected String doInBackground(String... params) {
        String vPath = params[0];
        HttpsURLConnection vConnection = null;
        String vResult = "";
        try {
            // Try to connect to URL
            URL vURL = new URL(this.getBaseUrl() + vPath);
            Log.d("CallAPI", this.getBaseUrl() + vPath);
            vConnection = (HttpsURLConnection) vURL.openConnection();
            vConnection.setRequestMethod("GET");
            vConnection.connect();

            // Get response
            if (vConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream vInputStream = vConnection.getInputStream();
                if(vInputStream != null) {

                    // Read stream to buffer
                    BufferedReader vReader = new BufferedReader(new InputStreamReader(vInputStream, "UTF-8"));
                    StringBuffer vBuffer = new StringBuffer();
                    String vLine = "";
                    while ((vLine = vReader.readLine()) != null) {
                        vBuffer.append(vLine);
                        // A newline goes between lines only while more input is already buffered,
                        // so the body never ends with a newline: "OK\n" comes back as "OK".
                        if (vReader.ready()) {
                            vBuffer.append("\n");
                        }
                    }

                    // Return buffer
                    vResult = new String(vBuffer);
                }
            }

        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            if (vConnection != null) {
                vConnection.disconnect();
            }
        }
        return vResult;
    }

    /**
     * Get Base URL
     * @return the base URL of the remote API
     */
    protected String getBaseUrl() {
        // The path is appended as is, so it should start with "/", e.g. "/check-code/...".
        // The system property "api.url", when set, replaces the default, e.g. on a test machine.
        return System.getProperty("api.url", "https://service.example/api");
    }
}
