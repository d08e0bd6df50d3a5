/*
 * Progress record built for code 106, holding the uri, part and total.
 */
package com.example.libevent2;

/**
 * 这个里面的数据是用来让java层使用的.
*/

public class UpdateDownloadPress {
	public String uriString;
	public long part;
	public long total;
}
