/*
 * Fetches text over HTTP with the Apache client. downLoadData sends a GET through one shared
 * static client and passes the response to ResponseToString. executeHttpPost sends an email and a
 * count as a form to the URL from Config.getCheckcounter and reads the body itself. Both methods
 * print exceptions and return null instead of throwing, so callers must check the result.
 */
package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import salsa.Config;

public class HttpManager {
    /**
     * Created once when the class loads and reused by every downLoadData call; nothing in this
     * class shuts it down.
     */
    static HttpClient httpClient = new DefaultHttpClient();

    /**
     * Returns the response body, or null when the request itself fails. One call at a time, since
     * the shared client holds a single connection.
     */
    public static synchronized String downLoadData(String url) {
        String responseBody = null;

        HttpGet httpget = new HttpGet(url);

        HttpResponse response = null;
        try {
            // A protocol failure or an I/O failure returns null at once, before any body is read.
            response = httpClient.execute(httpget);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return responseBody;
        } catch (IOException e) {
            e.printStackTrace();
            return responseBody;
        }

        responseBody = ResponseToString
                .getResponseBody(response);
        return responseBody;

    }

    public static String executeHttpPost(String email,String count) {
        // Each call builds a fresh client, so posts neither share the static client nor wait on
        // downLoadData's lock; the finally block shuts this client down.
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(Config.getCheckcounter());
        String responseString = null;
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", email ));
            nameValuePairs.add(new BasicNameValuePair("count", count));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are appended without their line breaks, so a body of "ok\n3" comes back as
            // "ok3".
            while ((responseString = reader.readLine()) != null)
            {
                stringBuilder.append(responseString);
            }

            responseString = stringBuilder.toString();

            reader.close();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // releases the connection, and with it the response stream
            httpclient.getConnectionManager().shutdown();
        }

        // Null if the request fails before reading starts; otherwise the joined lines, or an empty
        // string for an empty body.
        return responseString;
    }
}
