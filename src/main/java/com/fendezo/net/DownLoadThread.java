/*
 * Downloads one file on a background thread and reports to a DownLoadHandler with Message codes: 0
 * carries a log string, 1 carries byte progress, and a final 2 or 3 means success or failure. A
 * given version string is both sent as a ver query parameter and compared with the downloaded
 * file's MD5.
 */
package com.fendezo.net;

import android.os.Bundle;
import android.os.Message;

import com.android.network.DownloadProgressListener;
import com.fendezo.utils.ComFunc;

import java.io.File;

public class DownLoadThread extends Thread implements DownloadProgressListener
{
	public DownLoadThread(DownLoadHandler handle,String url,String name,String loc,String ver,Boolean chkVer)
	{
		this.m_Handle 	= handle;
		this.m_sUrl		= url;
		this.m_sName	= name;
		this.m_sLocFile = loc;
		this.m_bChkVer	= chkVer;
		
		
		// An empty or null version turns checking off even when chkVer is true.
		if ( ver == null || ver.length() == 0 )
			this.m_bChkVer	= false;
			
		this.m_sVer		= ver;	
	}
	/**
	 * 下载进度回调函数
	 * 下载多少，一共多少
	 */
	public void onDownloadSize(int size,int contentLength)
	{
		Bundle data = new Bundle();
		data.putString("url",this.m_sUrl);
		data.putString("name",this.m_sName);
		data.putString("loc",this.m_sLocFile);
		data.putInt("oksize",size);
		data.putInt("contentLength", contentLength);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		// Sent after every chunk read, so the handler sees many progress messages per file.
		this.m_Handle.sendMessage(msg);
	}
	private DownLoadHandler m_Handle 	= null;
	private String			 m_sUrl 	= "";
	private String			 m_sName 	= "";
	private String 			m_sLocFile 	= "";
	private Boolean 		m_bChkVer 	= false;
	private String 			m_sVer 		= "";
	
	public void trace(String msgstr)
	{
		Bundle data = new Bundle();
		data.putString("msg",msgstr);
		
		Message msg = new Message();
		msg.setData(data);
		msg.what = 0;
		m_Handle.sendMessage(msg);
	}
	
	public void run()
	{
		Bundle data = new Bundle();
		data.putString("url",m_sUrl);
		data.putString("name",m_sName);
		data.putString("loc",m_sLocFile);
		
		 
		HTTP http = new HTTP();
		Message msg = new Message();
		msg.setData(data);

		
		String downurl =this.m_sUrl; 
		if ( this.m_sVer != null && this.m_sVer.length() > 0 )
		{
			downurl += ("?ver="+this.m_sVer);
		}
		
		trace("开始下载" + downurl + "--->" + m_sLocFile);
		
		Boolean downok = http.downloadFile(downurl,this.m_sLocFile,this);
			
		if ( downok == false )
		{
			trace("下载" + downurl + "失败");
			msg.what = 3;
		}
		else
		{
			trace("下载" + downurl + "完毕，开始校验");			
			File of = new File(this.m_sLocFile);
		
			if ( of.exists() == false )
			{
				trace("下载" + downurl + "失败，写入文件错误");
				msg.what = 3;
			}
			else
			{
				if ( this.m_bChkVer != null && this.m_bChkVer == true )
				{
					String fmd5 = ComFunc.getFileMD5(of);
					// The comparison ignores case, so both upper- and lower-case hex digests
					// match. A mismatched file is deleted, so no unverified file is left at
					// locfile.
					if ( fmd5.equalsIgnoreCase(this.m_sVer) == false )
					{
						trace("校验" + this.m_sLocFile + "失败,down:" + fmd5 + ",need:" + this.m_sVer);
						msg.what = 3;
						of.delete();
					}
					else
					{
						msg.what = 2;
					}
					
				}
				else
				{
					trace("跳过校验"+downurl);
					msg.what = 2;	//有的文件是不需要检查版本的，直接返回成功
				}
			}


		}
		// Exactly one result message is sent per run, after all of its trace and progress
		// messages.
		m_Handle.sendMessage(msg);
	}
}
