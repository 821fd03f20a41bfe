/*
 * Fetches a remote HTML page on a background thread, takes the text between its body tags and
 * reads key=value; pairs from it into public static flag strings. doInBackground calls adSwitch
 * once for the raw text, then getValueForKey once per key, and any key it cannot find becomes "0".
 * The statics start as "0" and are shared, so readers see those defaults until the task has run.
 */
package com.alnelia.huanzhuang2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlSwitches extends AsyncTask{
    public static String urlString = "http://www.switch-config.example/switch/cnqd_nnhz_2.0.2.html";
    
    public static String adSwitchDic = "0";
    public static String chaping = "0";
    public static String ad = "0";
    public static String wechat = "0";
    public static String banner = "0";
    public static String moregames = "0";
    public static String JFQ = "0";
    public static String JFQ1 = "0";
    public static String JFQ2 = "0";
    public static String JFQ3 = "0";
    public static String JFQ4 = "0";

    @Override
    protected Object doInBackground(Object... params) {
        // adSwitch returns "" when the request fails, so each lookup below then falls back to "0".
        adSwitchDic = adSwitch(urlString);
        
        chaping = getValueForKey(adSwitchDic, "Chaping");
        
    	ad = getValueForKey(adSwitchDic, "AD");
        
        wechat = getValueForKey(adSwitchDic, "Wechat");
        
        banner = getValueForKey(adSwitchDic, "Banner");
        
        moregames = getValueForKey(adSwitchDic, "Moregames");
            
        JFQ = getValueForKey(adSwitchDic, "JFQ");
        // A value longer than five characters, such as "1,0,1,0", is split on commas into JFQ1 to
        // JFQ4. Shorter values, such as "0" from a missing key, reset JFQ to "0,0,0,0" and leave
        // JFQ1 to JFQ4 at their previous values.
        if (JFQ.length()>5) {  
        	String[] JFQ1234 = JFQ.split(",");
        	JFQ1 = JFQ1234[0];
        	JFQ2 = JFQ1234[1];
        	JFQ3 = JFQ1234[2];
        	JFQ4 = JFQ1234[3];
        }else {
        	JFQ = "0,0,0,0";
        }
        
        
    	return null;
    }    
    /**
     * Reads the response line by line and joins the lines without separators. It returns the text
     * between the first <body> and the following </body>; if the read or the split fails, it
     * returns whatever text was buffered, or "" if nothing was.
     */
    public String adSwitch(String urlString) {
        String strResponse = "";
        /* 创建URL */
        URL url;
        HttpURLConnection urlConnection = null;
        InputStreamReader in = null;
        StringBuffer strBuffer = null;
        try {
            url = new URL(urlString);
            try {
                /* 通过URL获取conn */
                urlConnection = (HttpURLConnection) url.openConnection();
                /* 连接 */
                urlConnection.connect();
                /* 获取连接结果的输入流 */
                in = new InputStreamReader(urlConnection.getInputStream());
                /* 读取获得到额内容 */
                BufferedReader buffer = new BufferedReader(in);
                strBuffer = new StringBuffer();
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    strBuffer.append(line);
                }
                /* 没有数据可读, 截取 <body> 中的内容 */
                strResponse = strBuffer.toString().split("<body>")[1].split("</body>")[0];
            } catch (Exception e) {
                e.printStackTrace();
                /* 取出出现异常, 获取部分返回内容 */
                try {
                    strResponse = strBuffer.toString();

                } catch (Exception e2) {
                    e.printStackTrace();
                }
            }
            return strResponse;

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } finally {
            // The finally block releases the connection and the reader on every path, including
            // the return above.
            if (urlConnection != null) {
                /* 关闭, 网络请求的输入流 */
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    /* 关闭, 读取网络请求内容的输入流 */
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strResponse;
    }
    
    /*
     * 找到键对应的值
     */
    public String getValueForKey(String dictionary,String key){
    	Log.d(dictionary,key);
        // Takes the text after the first "key=" up to the next ";", e.g. "AD=1;Banner=0;" with key
        // "Banner" gives "0". A missing key leaves no element at index 1, and the catch then
        // returns "0".
        String value = "";
        try {
            value = dictionary.toString().split(key + "=")[1].split(";")[0];

            Log.d("getValueForKey", "Key:" + key + " Value:" + value);
        } catch (Exception e) {
            e.printStackTrace();
            value = "0";
        }
        return value;
    }



}
