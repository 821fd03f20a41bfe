package com.alrinor;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache
{
	/**
	 * Access order makes iteration run from least to most recently used. The synchronized wrapper
	 * guards single calls, but currentSize and iteration are not covered by it.
	 */
	private Map cache=Collections.synchronizedMap(new LinkedHashMap(10,1.5f,true));//Last argument true for LRU ordering
	private long maxSize=1000000;//1MB default
	private long currentSize=0;
	
	public BitmapMemoryCache(){
		// For example, with a 256 MB heap limit the cache may hold about 64 MB of pixels.
		setMaxSize(Runtime.getRuntime().maxMemory()/4);//a quarter of the maximum heap
	}
	
	public void setMaxSize(long i){
		maxSize=i;
	}
	
	private void trimToSize()
	{
		// Nothing is evicted until the total goes over the limit.
		if(currentSize<=maxSize)return;
		
	    Iterator iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated
	    while(iter.hasNext()){
	        Map.Entry entry=(Map.Entry)iter.next();
	        // Subtracts before removal so the running total matches what the map holds.
	        currentSize-=sizeOf((Bitmap)entry.getValue());
	        iter.remove();
	        if(currentSize<=maxSize)break;
	    }
	}
	
	long sizeOf(Bitmap b)
	{
		if(b==null)return 0;
		// Gives the byte count of the pixel buffer, for example 400 rows of 1600 bytes is 640000
		// bytes.
		return b.getRowBytes()*b.getHeight();
	}
	
	public Bitmap get(String id)
	{
		try{
			Bitmap b=null;
			if(!cache.containsKey(id))b=null;
			else b=(Bitmap)cache.get(id);
			
			return b;
		}catch(NullPointerException ex)
		{
			return null;
		}
	}
	
	public void put(String id, Bitmap bitmap)
	{
		try{
			// Takes away the old entry's size first, so replacing a key is not counted twice.
			if(cache.containsKey(id))
				currentSize-=sizeOf((Bitmap)cache.get(id));
			
			cache.put(id, bitmap);
			currentSize+=sizeOf(bitmap);
			// May evict the bitmap just added if that bitmap alone is larger than maxSize.
			trimToSize();
		}catch(Throwable th)
		{
			th.printStackTrace();
		}
	}
}
