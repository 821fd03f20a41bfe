/*
 * Builds Apache HttpClient instances and GET or POST requests preset for UTF-8 and keep-alive; a
 * caller creates a client with createHttpClient and executes requests from the other two factories
 * on it.
 */
package ecom.fennelin.mads.offerwall.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils
{
    /**
     * Both timeouts are in milliseconds: the first bounds establishing the connection, the second
     * each wait for data, and 0 means wait without limit.
     */
    public static HttpClient createHttpClient(int connectionTimeOut, int socketTimeOut)
    {
        HttpParams httpParams = new BasicHttpParams(); // 设置基本参数
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1); // 设置http版本
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8"); // 设置字符集
        httpParams.setParameter("charset", "UTF-8"); // 设置字符集

        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOut); // 设置连接超时时间

        HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut); // 设置读取超时时间

        HttpClient client = new DefaultHttpClient(httpParams);

        return client;
    }

    public static HttpPost createHttpPost(String url)
    {
        HttpPost post = new HttpPost(url);

        post.addHeader("charset", "UTF-8");

        // Stored in the request's parameters rather than added as a header, unlike "charset"
        // above.
        post.getParams().setParameter("Connection", "Keep-Alive");

        return post;
    }

    public static HttpGet createHttpGet(String url)
    {
        HttpGet get = new HttpGet(url);

        get.getParams().setParameter("Connection", "Keep-Alive");

        return get;
    }

}
