package com.android.network;

/**
 * Stand-in for outside code: the download progress callback that HTTP.downloadFile reports to.
 */
public interface DownloadProgressListener
{
	public void onDownloadSize(int size, int contentLength);
}
