/*
 * Download helpers built on HttpURLConnection. download reads a whole response as text. downFile
 * streams a URL into a file through FileUtils unless the file already exists, and
 * getInputStreamFromUrl opens the raw stream it uses. downAllFile always replaces the file and
 * copies the bytes itself. Every call overwrites the shared url field, so concurrent calls on one
 * instance race on it. Failures are printed and turned into the documented return values rather
 * than thrown.
 */
package com.solnorex.app.appupdate;

import android.content.Context;

import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件管理类
 */
public class HttpDownloader {
    /**
     * Holds only the most recent URL; the methods shown never read it back after the call that set
     * it.
     */
    private URL url = null;

    /**
     * 据传递进来的文件URL下载文件内容,经由BufferReader转换为字符串
     * @param urlStr 根据url地址下载文件
     * @return String类型的结果
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;

        try {
            // 创建1个URL对象
            url = new URL(urlStr);

            // 创建1个Http连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            // 使用IO流读取数据
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // After a failure, whatever text was read before it is still returned, possibly "".
            e.printStackTrace();
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 
     * <b>描 述：</b><em>从网络下载文件到本地目录</em><br/>
     * 
     * @param context
     *            上下文
     * @param urlStr
     *            网络url地址
     * @param path
     *            本地目录
     * @param fileName
     *            名称
     * @return 0下载成功 1文件已存在 -1下载失败
     */
    public int downFile(Context context, String urlStr, String path,
            String fileName) {
        // -1 stays the result if anything throws before a status is set.
        int result = -1;
        InputStream input = null;
        try {
            FileUtils fileUtils = new FileUtils(context);
            // path and fileName are joined directly, so path must end with a separator.
            if (FileUtils.isFileExist(path + fileName)) {
                result = 1;
            } else {
                input = getInputStreamFromUrl(urlStr);
                File resultFile = fileUtils.write2SDFromInput(path, fileName,
                        input);
                // A null file means the write failed. Returning from inside the try still runs
                // finally, so input is closed.
                if (resultFile == null) {
                    return result;
                } else {
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    
    /**
     * 
     * <b>描 述：</b><em>从网络下载文件到本地目录(先删除已有的同名文件)</em><br/>
     * 
     * @param context
     *            上下文
     * @param urlStr
     *            网络url地址
     * @param fileName
     *            名称
     * @return 1下载成功 0下载失败
     */
    public int downAllFile(Context context, String urlStr,String fileName) {
        // Stays 0 unless every step up to the end of the copy succeeds.
        int result = 0;
        InputStream input = null;
        OutputStream out_put = null;
        try {
        	FileUtils fileUtils = new FileUtils(context);
            // fileName goes to FileUtils unchanged for the existence check, delete and create,
            // while the chmod below builds a cache-directory path itself.
            if (FileUtils.isFileExist(fileName)) {
            	fileUtils.del(fileName);
            }
            // 创建1个URL对象
            url = new URL(urlStr);
            // 创建1个Http连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            input = urlConn.getInputStream();
                File file = fileUtils.creatSDFile(fileName);
                out_put = new FileOutputStream(file);     
                // Each read writes exactly nTemp bytes, so a 2500-byte body is written as 1024,
                // 1024 and 452.
                byte[] buf = new byte[1024];   
                int nTemp=-1;    
                while ((nTemp = input.read(buf)) != -1)    
                {    
                    out_put.write(buf, 0, nTemp);
                }
                // Closed before chmod so the file is complete. The second close in finally has no
                // further effect on a FileOutputStream.
                out_put.close();
                // 644 means read-write for the owner and read-only for everyone else.
                CommonUtils.chmod("644",context.getCacheDir()+ "/" +fileName);
                result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if (input != null) {
            		input.close();
				}
            	if (out_put != null) {
            		out_put.close();
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    

    /**
     * 
     * @param urlStr
     *            根据路径得到输入流
     * @return 返回InputStream
     * @throws MalformedURLException
     * @throws IOException
     */
    public InputStream getInputStreamFromUrl(String urlStr)
            throws MalformedURLException, IOException {
        // The connection is not disconnected here. The caller owns the returned stream and must
        // close it, as downFile does in its finally block.
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        return urlConn.getInputStream();
    }
}
