package com.fendezo.net;

import android.os.Handler;

/**
 * 下载消息处理, DownLoadThread 发来的消息:
 * 0 提示文字, 1 进度, 2 完成, 3 失败
 */
public class DownLoadHandler extends Handler
{
}
