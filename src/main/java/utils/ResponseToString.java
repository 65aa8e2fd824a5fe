package utils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseToString {

    /**
     * The body as text, or null when it can't be read.
     */
    public static String getResponseBody(HttpResponse response) {
        try {
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
