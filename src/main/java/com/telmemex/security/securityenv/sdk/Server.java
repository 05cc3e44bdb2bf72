/*
 * Sends a byte payload to an HTTP endpoint as a POST and gathers the text reply into an
 * HttpResResult. sendAndReceive gets a configured connection from createConnection, writes the
 * bytes, checks the response code and reads the body line by line. The finally block closes
 * whatever streams were opened and disconnects.
 */
package com.telmemex.security.securityenv.sdk;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Server {

    /**
     * Returns null when the URL does not begin with "http"; otherwise the connection is cast to
     * HttpURLConnection to set timeouts and the method. A timeout of zero or less falls back to
     * 22000 ms, so passing 0 gives 22 seconds.
     */
    private static URLConnection createConnection(String serverUrl, int connTimeOut, int readTimeOut, String requestMethod) throws IOException {
        if (!serverUrl.startsWith("http")) {
            return null;
        }
        // Below platform API level 8, HTTP keep-alive is switched off process-wide through a
        // system property before the connection is opened.
        if(Build.VERSION.SDK_INT<8){
            System.setProperty("http.keepAlive", "false");
        }
        URL url = new URL(serverUrl);
        URLConnection connection = url.openConnection();
        if (connTimeOut <= 0) {
            connTimeOut = 22000;
        }
        if (readTimeOut <= 0) {
            readTimeOut = 22000;
        }
        ((HttpURLConnection) connection).setConnectTimeout(connTimeOut);
        ((HttpURLConnection) connection).setReadTimeout(readTimeOut);
        ((HttpURLConnection) connection).setRequestMethod(requestMethod);
        connection.setUseCaches(false);
        // Only POST gets the plain-text content type and enabled output; any other method gets
        // neither.
        if ("POST".equals(requestMethod)) {
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            connection.setDoOutput(true);
        }
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        return connection;
    }

    public static HttpResResult sendAndReceive(String url, byte[] sessionId) throws IOException {
        URLConnection connection = null;
        OutputStream out = null;
        BufferedReader reader = null;
        HttpResResult httpResult = new HttpResResult(null,-1);
        try {
            connection = createConnection(url, 22000, 22000, "POST");
            connection.setDoInput(true);
            connection.connect();
            out = connection.getOutputStream();
            out.write(sessionId);
            out.flush();
            // getResponseCode waits for the server's reply to the written body; any code other
            // than 200 returns early with data left as constructed.
            httpResult.responseCode = ((HttpURLConnection)connection).getResponseCode();
            if (httpResult.responseCode != HttpURLConnection.HTTP_OK) {
                // 3: server answered with a non-OK response code
                httpResult.connectStatus = 3;
                return httpResult;
            }
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                StringBuilder sb = new StringBuilder();
                String inLine = null;
                // readLine strips line terminators, so a body of "a\nb" is stored as "ab".
                while ((inLine = reader.readLine()) != null) {
                    sb.append(inLine);
                }
                // 1: response read successfully
                httpResult.connectStatus = 1;
                httpResult.data = sb.toString();
            } else{
                // 2: no input stream available
                httpResult.connectStatus = 2;
            }
        } finally {
            // Close errors are swallowed so each remaining resource still closes and disconnect
            // still runs, while exceptions from the try block still reach the caller.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return httpResult;
    }
}
