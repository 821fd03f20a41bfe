package com.brivetia.nuannuan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import com.alnelia.huanzhuang2.HtmlSwitches;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NuanNuanAndroid extends Cocos2dxActivity{

    /**
     * Set in onCreate. Until then it is null and notifyPhoto throws a NullPointerException.
     */
    private static Context mContext;

    static {
        // Loads the native game library once, before any native method of this activity can run.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        new HtmlSwitches().execute();
    }

    /**
     * Always returns the path, even if mkdirs fails or the folder already exists.
     */
    public static String makeDir(){
        String path = Environment.getExternalStorageDirectory() + File.separator + "NuanNuan";
        File pathDir = new File(path);
        pathDir.mkdirs();
        return path;
    }

    public static void notifyPhoto(String path){
        Log.d("tempDebug", path);
        // Asks the media scanner to index the file so it shows up in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        mContext.sendBroadcast(intent);
    }

}
