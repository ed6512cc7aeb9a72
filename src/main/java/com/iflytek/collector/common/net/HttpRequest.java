/*
 * Runs one HTTP GET or POST on its own worker thread and reports the outcome to a listener. A
 * caller sets the URL and body through the constructor or setRequest, may add body chunks with
 * appendData, and may choose the method and timeout. startRequest then starts the thread, and run
 * dispatches on mConnectType to runGet or runPost. A 200 body goes to onResult, while any other
 * status or exception goes to onError, both on the worker thread. cancel sets a volatile flag that
 * stops reading the body and suppresses both callbacks.
 */
package com.iflytek.collector.common.net;

import android.text.TextUtils;

import com.iflytek.collector.common.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * HttpRequest.
 * 
 */
public class HttpRequest extends Thread
{
    private static final String TAG = "Collector";

    public static final int CONNECT_GET = 0x00;

    public static final int CONNECT_POST = 0x01;

    public static final String UTF8 = "utf-8";

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private int mTimeOut = 20 * 1000;

    private HttpRequestListener mListener = null;

    /**
     * Written by cancel from any thread and read by the worker thread. volatile makes the change
     * visible without locking.
     */
    private volatile boolean mExit = false;

    private URL mUrl = null;

    /**
     * Body chunks, sent in the order they were added. Their total length becomes the
     * Content-length header.
     */
    private ArrayList<byte[]> postDatas = new ArrayList<byte[]>();

    /**
     * An opaque value a caller attaches so that a listener can read it back from the request
     * passed to onResult. This class never reads it.
     */
    private Object httpbuf = null;

    /**
     * Any value other than CONNECT_POST runs a GET.
     */
    private int mConnectType = CONNECT_GET;

    public HttpRequest()
    {

    }

    public HttpRequest(String uri, String params, byte[] postData)
    {
        setRequest(uri, params, postData);
    }

    public static URL encodeUrl(String uri, String params) throws MalformedURLException
    {
        if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(params))
        {
            if (!uri.endsWith("?"))
            {
                uri += "?";
            }
            uri += params;
        }
        Logger.i(TAG, "url:" + uri);
        return new URL(uri);
    }

    private int getPostLength()
    {
        int allLen = 0;
        // Example: chunks of 100 and 28 bytes give 128.
        for (int i = 0; i < postDatas.size(); ++i)
        {
            byte[] postData = postDatas.get(i);
            allLen += postData.length;
        }

        return allLen;
    }

    /**
     * 判断http错误
     * 
     * @param jsonBuffer
     * @return
     */
    public static boolean hasHttpError(JSONObject jsonBuffer)
    {
        boolean bReturn = false;
        try
        {
            // Only an "rsp" object with a non-zero "code" counts as an error. A missing "rsp", a
            // missing or non-integer code, or a null argument skips the check or lands in the
            // catch, and false is returned.
            if (jsonBuffer.has("rsp"))
            {
                JSONObject rsp = jsonBuffer.getJSONObject("rsp");
                int nErrorType = rsp.getInt("code");
                if (0 != nErrorType)
                {
                    bReturn = true;
                }
            }
        }
        catch (Exception e)
        {

        }
        return bReturn;
    }

    private byte[] readStream(InputStream inputStream) throws IOException
    {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
        byte[] c = new byte[1024];

        int count = 0;
        // A cancel ends the loop early and returns whatever was read so far. throwResult then
        // drops it because mExit is set.
        while (!mExit && -1 != (count = bis.read(c, 0, c.length)))
        {
            buffer.write(c, 0, count);
        }
        byte[] out = buffer.toByteArray();
        return out;
    }

    private void throwError(final Exception e)
    {
        // After cancel, or with no listener set, the outcome is dropped silently.
        if (null == mListener || mExit)
        {
            return;
        }
        mListener.onError(e);
    }

    private void throwResult(final byte[] result)
    {
        if (null == mListener || mExit)
        {
            return;
        }
        // The request itself is passed so that the listener can reach getHttpbuf.
        mListener.onResult(this, result);
    }

    public void appendData(byte[] data)
    {
        if (null != data)
        {
            postDatas.add(data);
        }
    }

    public void cancel()
    {
        // This does not interrupt a connect or read that is blocked. It takes effect at the next
        // check in the read loop or at the callback.
        mExit = true;
    }

    public Object getHttpbuf()
    {
        return httpbuf;
    }

    @Override
    public void run()
    {
        if (CONNECT_POST == mConnectType)
        {
            runPost();
        }
        else
        {
            runGet();
        }
    }

    private void runGet()
    {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try
        {
            // If setRequest could not build a URL, mUrl is null here (or still holds an earlier
            // URL). The resulting exception is reported through onError.
            urlConnection = (HttpURLConnection)mUrl.openConnection();
            urlConnection.setConnectTimeout(mTimeOut);
            urlConnection.setReadTimeout(mTimeOut);
            urlConnection.setRequestMethod("GET");

            // 发送请求
            int code = urlConnection.getResponseCode();
            // Only exactly 200 counts as success. Every other code goes to onError with the code
            // in the message.
            if (HttpURLConnection.HTTP_OK == code)
            {
                inputStream = urlConnection.getInputStream();
                byte[] result = readStream(inputStream);
                throwResult(result);
            }
            else
            {
                throwError(new Exception("HttpRequest Failed: " + code));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throwError(e);
        }
        finally
        {
            // Errors while closing are ignored, so they cannot replace the outcome already
            // reported.
            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }
                if (null != urlConnection)
                {
                    urlConnection.disconnect();
                }
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * This method is public, so calling it directly runs the POST on the caller's thread instead
     * of the worker thread.
     */
    public void runPost()
    {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try
        {
            urlConnection = (HttpURLConnection)mUrl.openConnection();

            // 设置输出数据
            urlConnection.setDoOutput(true);
            // 设置输入 数据
            urlConnection.setDoInput(true);
            // Post 不使用缓存
            urlConnection.setUseCaches(false);

            // 设置请求模式为post
            urlConnection.setRequestMethod("POST");

            // 设置超时时间 和 数据读取超时时间
            urlConnection.setConnectTimeout(mTimeOut);
            urlConnection.setReadTimeout(mTimeOut);

            // 告诉服务器，我发送的数据长度
            urlConnection.setRequestProperty("Content-length", "" + getPostLength());
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", UTF8);
            // The body is labelled gzip, but this class sends the chunks as given and does not
            // compress them.
            urlConnection.setRequestProperty("Content-Type", "application/x-gzip");

            // 开启输出流
            OutputStream wr = urlConnection.getOutputStream();

            // 写发送数据
            for (byte[] postData : postDatas)
            {
                wr.write(postData);
            }

            wr.flush();
            wr.close();

            // 发送请求
            int code = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code)
            {
                inputStream = urlConnection.getInputStream();
                byte[] result = readStream(inputStream);
                throwResult(result);
            }
            else
            {
                throwError(new Exception("Http Request Failed: " + code));
            }
        }
        catch (Exception e1)
        {
            // Unlike runGet, this path does not print the exception and only passes it to onError.
            throwError(e1);
        }
        finally
        {
            try
            {
                if (null != inputStream)
                {
                    inputStream.close();
                }
                if (null != urlConnection)
                {
                    urlConnection.disconnect();
                }
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Must be called before the thread starts, because run reads this value once.
     */
    public void setConectType(int type)
    {
        mConnectType = type;
    }

    /**
     * 复用附加信息
     * 
     * @param httpbuf
     */
    public void setHttpbuf(Object httpbuf)
    {
        this.httpbuf = httpbuf;
    }

    public void setListener(HttpRequestListener listener)
    {
        this.mListener = listener;
    }

    /**
     * 设置访问uri和post数据
     * 
     * @param uri
     * @param params
     * @param postData
     */
    public void setRequest(String uri, String params, byte[] postData)
    {
        // Any chunks added earlier are discarded, and a null postData leaves the body empty.
        postDatas.clear();
        appendData(postData);
        try
        {
            mUrl = encodeUrl(uri, params);
        }
        catch (MalformedURLException e)
        {
            // A bad URL is only logged, so the failure shows up later when run uses mUrl.
            Logger.e(TAG, "url error:" + e);
        }
    }

    public void setTimeOut(int time)
    {
        this.mTimeOut = time;
    }

    /**
     * 开始请求
     * 
     * @param listener
     */
    public void startRequest(HttpRequestListener listener)
    {
        this.mListener = listener;
        // The listener given here replaces any set with setListener. Thread.start throws
        // IllegalThreadStateException on a second call, so one instance can run only one request.
        start();
    }

    public interface HttpRequestListener
    {
        /**
         * 请求成功
         * 
         * @param request
         * @param result
         */
        void onResult(HttpRequest request, byte[] result);

        /**
         * 请求失败
         * 
         * @param e
         */
        void onError(Exception e);
    }
}
