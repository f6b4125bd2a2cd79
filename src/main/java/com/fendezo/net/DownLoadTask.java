/*
 * Mutable record of one download, with public fields only and no checks or behaviour.
 */
package com.fendezo.net;

//下载任务
public class DownLoadTask
{
	public String url;			//下载地址
	public String name;			//名称
	public String locfile;		//本地文件
	public String ver;			//版本(文件MD5)
	public int size;			//文件大小
}
