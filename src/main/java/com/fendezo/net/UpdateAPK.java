/*
 * Shows a prompt that announces a new version and, when its button is pressed, downloads an APK
 * with a horizontal progress dialog and then opens the system package installer on it. The
 * constructor stores the activity, URL, folder and file name and shows the prompt. The button
 * handler calls StartDownLoad, which starts a DownLoadThread that reports back through downHandle
 * with message codes 0 to 3. Both the handler and StartDownLoad read the stored folder and file
 * name, so they always point at the same file. Cancelling the progress dialog and the error
 * dialog's button both exit the whole app.
 */
package com.fendezo.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.fendezo.app.GTApp;
import com.fendezo.utils.Trace;

import java.io.File;

public class UpdateAPK 
{
	private Activity m_Activity;
	private String m_sURL;	
	private ProgressDialog m_ProgressDialog;
	private String m_sDownLoadPath;
	private String m_sFileName;
	
    //-----------------------------------------------------------
	//创建一个下载请求处理,负责处理下载过程中的各种状态
	DownLoadHandler downHandle = new DownLoadHandler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			   case 0: 
			   {  //提示当前下载进度			
					Bundle data = msg.getData();
					Trace.info(data.getString("msg"));
			   }
	      	   break;
			   case 1: //新的进度
			   {
				   Bundle data = msg.getData();
				   int oksize = data.getInt("oksize");
				   int contentLength = data.getInt("contentLength");
				   // Sizes are shown in KB through integer division; for example, contentLength
				   // 2,500,000 and oksize 1,048,576 give a max of 2441 and progress of 1024, and a
				   // file under 1024 bytes gives a max of 0.
				   m_ProgressDialog.setMax(contentLength/1024);
				   m_ProgressDialog.setProgress(oksize/1024);
			   }			
			   break;
			   case 2:
			   {  //下载成功// 安装程序
				   // Rebuilds the path from the same folder and name that StartDownLoad passes to
				   // the thread, so the installer opens the file that was just written; NEW_TASK
				   // lets the installer start as a separate task.
				   File apkfile = new File(m_sDownLoadPath, m_sFileName);
				   Intent intent = new Intent(Intent.ACTION_VIEW); 
				   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   intent.setAction(android.content.Intent.ACTION_VIEW); 
				   intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive"); 
				   m_Activity.startActivity(intent); 
					   
				   }				   
				   break;
			   case 3: //下载过程中发现错误
			   {
				   // The dialog cannot be cancelled, so its only button, which exits the app, is
				   // the only way out after a failed download.
				   new AlertDialog.Builder(m_Activity).setCancelable(false).setTitle("")  
				    .setItems(new String[]{""}, null).setNegativeButton("",new DialogInterface.OnClickListener() 
				    {  
				        public void onClick(DialogInterface dialog, int which) 
				        {         	 
				        	GTApp.getInstance().ExitApp();
				        }  
				    }).show();			   
			   }
			   break;
			}			
		}    	
    };
    
    //--------------------------------------
    // activity : 调用的上下文
    // url      : APK下载地址
    // dlpath   : 下载位置
    // filename : 下载文件名
    public UpdateAPK(Activity activity, String url,String dlpath,String filename)
    {
    	m_Activity = activity;
    	m_sURL =  url;
    	m_sDownLoadPath = dlpath;
    	m_sFileName  = filename; 
        // Because the prompt cannot be cancelled, the app cannot go on until the user presses its
        // button, which closes the dialog and starts the download.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle("")  
        .setItems(new String[]{"发现新版本，请下载安装后进入游戏"}, null).setNegativeButton("",new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	StartDownLoad();
            }  
        }).show();        
    }
    
    protected void StartDownLoad() 
    {    	
		m_ProgressDialog = new ProgressDialog(m_Activity);			
		m_ProgressDialog.setTitle("");
		m_ProgressDialog.setMessage("正在努力下载新安装包...");            
        m_ProgressDialog.setIndeterminate(false);            
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The progress dialog may be cancelled, but doing so exits the app instead of returning to
        // it.
        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog.setProgressNumberFormat("");
        
        m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				GTApp.getInstance().ExitApp();
			}
		});
        
        m_ProgressDialog.show(); 
         
        // The local path joins the folder and file name with "/", and downHandle is passed in so
        // that progress, success and error come back through the handler above.
        String locfile  = this.m_sDownLoadPath+"/"+this.m_sFileName;
     	(new DownLoadThread(downHandle,m_sURL,this.m_sFileName,locfile,null,false)).start();	
	}    
}
