/*
 * Downloads a list of files one after another, each on its own DownLoadThread, and turns that
 * thread's messages into progress and completion hooks that subclasses override. Tasks are queued
 * with AddTask; Start then totals their declared sizes and runs the first one. Each success
 * message starts the next task, until the last success calls DownCompleted. A failure calls
 * DownFailed and starts nothing further.
 */
package com.fendezo.net;

import android.os.Bundle;
import android.os.Message;

import com.fendezo.utils.Trace;

import java.util.Vector;

//下载队列
public class DownLoadQue extends DownLoadHandler
{
	@Override
	public void handleMessage(Message msg) 
	{
		Bundle data;
		switch (msg.what) 
		{
		case 0:
			data = msg.getData();
			Trace.info(data.getString("msg"));
			break;
		case 1:
			data = msg.getData();
			int idcursize = data.getInt("oksize");
			// Overall progress is the declared sizes of completed tasks plus the bytes of the
			// current file. With tasks of 100 and 50, after the first finishes and 20 bytes of the
			// second arrive, this reports (120, 150, 1, 2).
			OnDownFileSize(this.m_nTotalOkSize+idcursize,this.m_nTotalSize,this.m_nOKTaskNum,this.m_szTask.size());
			break;
		case 2:
			DownOK(this.m_CurTask.name,this.m_CurTask.locfile);	
			
			this.m_nTotalOkSize += this.m_CurTask.size;
			this.m_nOKTaskNum++;
			this.m_CurTask = null;
			if ( (++this.m_nCurTaskIdx) < this.m_szTask.size() )
			{
				RunTask();
			}
			else
			{
				DownCompleted();
			}
			break;
		case 3:
			DownFailed(this.m_CurTask.name);
			break;
		}  
	}
	/**
	 * 整个下载完成
	 */
	protected void DownCompleted()
	{
		
	}
	protected int m_nCurTaskIdx = 0;
	protected int m_nTotalSize = 0;
	protected int m_nTotalOkSize;
	protected int m_nOKTaskNum = 0;
	protected Vector<DownLoadTask> m_szTask = new Vector<DownLoadTask>();
	/**
	 * 单个项目下载完成
	 */
	protected void DownOK(String name,String loc)
	{
		
	}
	/**
	 * 某个文件大小变化了
	 */
	protected void OnDownFileSize(int oksize,int allsize,int oktasknum,int alltasknum)
	{
		
	}
	protected void DownFailed(String name)
	{
		
	}
	protected DownLoadTask m_CurTask = null;
	protected void RunTask()
	{
		// Always passes chkVer true, so a task is MD5-checked whenever its ver is non-empty.
		this.m_CurTask = this.m_szTask.get(this.m_nCurTaskIdx);
		
		DownLoadThread t = new DownLoadThread(this,this.m_CurTask.url,this.m_CurTask.name,this.m_CurTask.locfile,this.m_CurTask.ver,true);
		t.start();
	}
	public void AddTask(String url,String name,String loc,String ver,int size)
	{
		DownLoadTask task = new DownLoadTask();
		task.url 		= url;
		task.name 		= name;
		task.locfile 	= loc;
		task.ver 		= ver;
		task.size 		= size;
		
		this.m_szTask.add(task);
	}
	
	public void Start()
	{
		this.m_nCurTaskIdx = 0;
		this.m_nTotalSize = 0;
		this.m_nTotalOkSize = 0;
		this.m_nOKTaskNum = 0;
		this.m_CurTask = null;
		if ( this.m_szTask.size() != 0 )
		{
			for ( int i=0;i<this.m_szTask.size();++i )
			{
				this.m_nTotalSize += this.m_szTask.get(i).size;
			}
			RunTask();
		}
		else
		{
			DownCompleted();
		}
		
	}
}
