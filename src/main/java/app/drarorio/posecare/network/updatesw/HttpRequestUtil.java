/*
 * Performs a blocking HTTP POST and returns the response body as a string, or null. Entries of
 * paramMap become a UTF-8 form body, and a new client is built and shut down on each call, so no
 * connection is kept between calls.
 */
package app.drarorio.posecare.network.updatesw;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpRequestUtil {

    /**
     * Returns null when the status is not 200 or anything in the try throws, so callers must treat
     * null as failure; it blocks for up to the timeouts set below.
     */
    public static String getSourceResult(String url, Map<String, String> paramMap, Context mContext) {
        String res = null;
        DefaultHttpClient defaultHttpClient = null;
        try {
            HttpPost httpPostRequest = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<>();
            // With a null or empty map no entity is set and the POST carries no body.
            if (paramMap != null && !paramMap.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                httpPostRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            defaultHttpClient = new DefaultHttpClient();
            //获取当前正在使用的APN接入点
            if (IntentUtil.getNetType(mContext).equals("CMWAP")) {
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                defaultHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            // 6000 ms each for opening the connection and for waiting on data from the socket.
            defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
            defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPostRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                res = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the connections this call's client
            // opened.
            if (defaultHttpClient != null) {
                defaultHttpClient.getConnectionManager().shutdown();
            }
        }
        return res;
    }

}
