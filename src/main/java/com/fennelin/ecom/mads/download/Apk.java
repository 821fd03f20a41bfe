/*
 * Value object for a downloadable package, identified by its url alone. equals and hashCode
 * compare only the url, so two Apks with the same url match as keys or list entries.
 */
package com.fennelin.ecom.mads.download;

import java.io.Serializable;

/**
 * 对apk下载包进行包装，根据url就能找到唯一的Apk。根据url可以创建Apk对象。 getName方法返回的总是以.apk结尾。
 * 
 * @class Apk.java
 * @package com.fennelin.ecom.mads.download
 */
public class Apk implements Serializable {

	private String name;
	private String url;

	/**
	 * 创建一个Apk对象。
	 */
	public static Apk build(String url) {
		Apk apk = new Apk();
		// The name is the text after the last slash, e.g. "a/b/game" gives "game", which getName
		// returns as "game.apk". Without a slash, lastIndexOf gives -1 and the whole url is kept.
		apk.name = url.substring(url.lastIndexOf("/") + 1);
		apk.url = url;
		return apk;
	}

	/**
	 * 获取Apk的下载地址
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 获取Apk名称。名称总是以.apk结尾
	 */
	public String getName() {
		return name.endsWith(".apk") ? name : name + ".apk";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Apk other = (Apk) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

}
