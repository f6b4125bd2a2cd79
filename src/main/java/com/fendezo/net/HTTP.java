/*
 * Wraps HttpURLConnection for plain GET requests in three forms: fetching a body as text, fetching
 * it as text with the first three bytes removed, or streaming it to a local file with progress
 * callbacks. Every request goes through getInputStream. That method also stores the response's
 * content length in a field, which downloadFile passes to the listener, so an instance carries
 * state from its last request.
 */
package com.fendezo.net;

import com.android.network.DownloadProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTP
{
	/**
	 * Set by each getInputStream call; it is -1 when the server sends no length.
	 */
	private int contentLength;// 文件大小
	   
    /**
     * 获得GET请求的输入流
     * 
     * @param path
     * @return
     * @throws IOException
     */
    /*服务端连接超时为setConnectTimeout设置的毫秒数，为0时不设置。*/
    private InputStream getInputStream(String path) throws IOException {
    	int timeout = 0;
    	return getInputStream(path,timeout);
    }
	private InputStream getInputStream(String path,int timeout) throws IOException {

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A timeout of 0 leaves the connection's default connect timeout in place; no read timeout
		// is set.
		if(timeout != 0) conn.setConnectTimeout(timeout);
		conn.connect();
		this.contentLength = conn.getContentLength();
		return conn.getInputStream();
	}



	public String getHttpString(String path) {
		int timeout = 0;
		return getHttpString(path,timeout);
	}
	public String getHttpString(String path,int timeout) {
		
		BufferedReader reader = null;
		String result = null;
		try {
			InputStream input = getInputStream(path,timeout);
			reader = new BufferedReader(new InputStreamReader(input));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			String sep = "";
			// readLine strips line endings, so lines are rejoined with \n and the result has no
			// trailing newline; any exception leaves result null.
			while ((temp = reader.readLine()) != null) {
				sb.append(sep).append(temp);
				sep = "\n";
			}
			System.out.println(sb.toString());
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public String getHttpUTF8Bom(String path,int timeout) {
		
		BufferedReader reader = null;
		String result = null;
		try {
			InputStream input = getInputStream(path,timeout);
			reader = new BufferedReader(new InputStreamReader(input));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				// Every line, including the last, ends with \r here.
				sb.append(temp).append("\r");
				
			}
			System.out.println(sb.toString());
            // 去掉开头3字节的BOM
            byte dest[] = sb.toString().getBytes();
    		// Drops the first three bytes of the text encoded in the default charset. An empty
    		// body gives zero bytes, so the constructor throws and null is returned.
    		result = new String(dest, 3, dest.length - 3);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	public boolean downloadFile(String path, String localPath, DownloadProgressListener progressListener) {

		InputStream input = null;
		FileOutputStream fileOutput = null;
		try {
			File file = new File(localPath); 
			// An existing file is removed first; if that fails, the method returns false without
			// downloading.
			if (file.exists()) { 
				if(!file.delete()) {
					throw new IOException("delete failed: " + localPath);
			   } 
			} 
			// localPath must contain a slash; the part before the last slash is created as a
			// directory if it is missing.
			String dir = localPath.substring(0, localPath.lastIndexOf("/")); 
			File updateFile = new File(dir); 
			if (!updateFile.exists()) {
				updateFile.mkdirs();
			}
			fileOutput = new FileOutputStream(localPath);
			
			input = getInputStream(path);
			int totalSize = 0;//下载量
			byte[] buffer = new byte[1024];
			int length;
			if (input != null) {
				// Reports the running total after each 1024-byte chunk; for example, a 2500-byte
				// body gives 1024, 2048 and 2500.
				while ((length = input.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, length);
					totalSize += length;
					if(progressListener != null){
						progressListener.onDownloadSize(totalSize,this.contentLength);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (fileOutput != null) {
					fileOutput.flush();
					fileOutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns true whenever no IOException occurred, including for an empty body.
		return true;
	}
}
