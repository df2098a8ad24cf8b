/*
 * Receives the response to a ranged download request and writes its body into a local file
 * starting at a byte offset, so a partly downloaded file is continued rather than rewritten.
 * Progress goes through DownloadListener: start with the full size, then complete with the app
 * name or loadfail with a message. A network failure, a status other than 206 and a stream error
 * each end in loadfail.
 */
package com.sp.sdk.logic;

import com.sp.sdk.http.DownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadCallback implements Callback{
    final MainModel mainModel;
    final DownloadListener downloadListener;
    final String appName;
    final long startPoint;
    final File file;
    DownloadCallback(MainModel mainModel,DownloadListener downloadListener,String appName,long startPoint,File file){
        this.mainModel = mainModel;
        this.downloadListener = downloadListener;
        this.appName = appName;
        this.startPoint = startPoint;
        this.file = file;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        downloadListener.loadfail(e.getMessage());

    }

    @Override
    public void onResponse(Call call, Response response) {

        // Only 206 Partial Content is accepted, because the body is written at offset startPoint;
        // any other code is reported as a failure.
        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
            downloadListener.loadfail("请检查网络后重试或联系客服");
            return;
        }
        //获取文件内容长度
        long count = response.body().contentLength();
        // A zero-length body means nothing is left to fetch, so completion is reported without
        // opening the file.
        if (count == 0) {
            downloadListener.complete(appName);
            return;
        }

        //设置进度条的总长度
        count += startPoint;
        downloadListener.start(count);

        InputStream bis = null;
        BufferedInputStream is = null;
        RandomAccessFile out = null;
        byte[] buff = new byte[1024 * 2];
        try {
            bis = response.body().byteStream();
            is = new BufferedInputStream(bis);
            // Mode rwd writes each content change synchronously to the storage device.
            out = new RandomAccessFile(file, "rwd");
            //设置写文件的偏移量,也就是从什么地方开始写内容
            out.seek(startPoint);
            //下载依然是重复读写操作
            int len = 0;
            while ((len = is.read(buff)) != -1) {
               out.write(buff, 0, len);
            }
            // Completion is reported only after the read loop reaches end of stream.
            downloadListener.complete(appName);

        } catch (Exception e) {
            e.printStackTrace();
            downloadListener.loadfail(e.getMessage());
        } finally {
            // All three streams are closed whatever the outcome, and an error while closing is
            // only printed.
            try {
                if (bis != null)
                    bis.close();
                if (is != null)
                    is.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
