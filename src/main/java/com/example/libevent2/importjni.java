/*
 * Declares the native entry points. The static block loads libcorenet on first use of the class,
 * and a missing library throws UnsatisfiedLinkError before any native call can run.
 */
package com.example.libevent2;

/*
 * 如果往JNI层的c库那儿传递函数的话，函数的参数，类型，函数的名字必须对应
 */

public class importjni {
	
	static {           //加载动态库
        System.loadLibrary("corenet");	//加载库corenet
	}

    public native static void runDownload(String name,int blocknums,String from,String to);			//添加下载的uri
    
    public native static int runCheckFile(String uri,String filedupath);
    
    public native static void runStartHttpServer(String sharepaht); 			//httpserver server

    public native static void runStopDownload(String httpuri);
    
    public native static void runStopHttpServer();
    
    public native static void runCancleDownload(String httpuri);
	
}
