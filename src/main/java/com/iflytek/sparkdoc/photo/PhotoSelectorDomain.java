/*
 * Loads photo lists and album lists through AlbumController off the main thread. Each of the three
 * public methods starts a new Thread for the query and sends the result in a Message to a Handler
 * created on the calling thread, so the listener runs on the caller's looper. The no-argument
 * Handler constructor needs a Looper on the calling thread, so these methods must be called from
 * one, such as the main thread. If the query throws a RuntimeException, the error is logged, no
 * message is sent, and the listener is never called.
 */
package com.iflytek.sparkdoc.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.sparkdoc.core.constants.model.AlbumModel;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoSelectorDomain {

    /**
     * One controller per domain, shared by every background thread this domain starts.
     */
    private AlbumController albumController;

    public PhotoSelectorDomain(Context context) {
        this.albumController = new AlbumController(context);
    }

    /**
     * 获取指定相册图片
     *
     * @param albumName 相册名
     * @param listener  listener
     */
    public void getAlbum(final String albumName, final PhotoSelectorActivity.OnLocalReccentListener listener) {
        // Created before the thread starts, so it is bound to the caller's looper and delivers the
        // result there.
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((ArrayList<PhotoModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoModel> latest;
                try {
                    latest = getAlbumController(PhotoSelectorDomain.this).getAlbum(albumName);
                } catch (RuntimeException e) {
                    Log.e("PhotoSelectorDomain", "photo query failed", e);
                    return;
                }
                Message message = new Message();
                message.obj = latest;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取最近照片
     *
     * @param listener listener
     */
    public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((ArrayList<PhotoModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PhotoModel> latest;
                try {
                    // Same pattern as getAlbum, but queries the recent photos instead of one
                    // album.
                    latest = getAlbumController(PhotoSelectorDomain.this).getCurrent();
                } catch (RuntimeException e) {
                    Log.e("PhotoSelectorDomain", "photo query failed", e);
                    return;
                }
                Message message = new Message();
                message.obj = latest;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 更新相册数据
     *
     * @param lis listener
     */
    public void updateAlbum(final AlbumSelectorActivity.OnLocalAlbumListener lis) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                lis.onAlbumLoaded((List<AlbumModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AlbumModel> latest;
                try {
                    // Loads the album list rather than photos, so the result goes to the album
                    // listener.
                    latest = getAlbumController(PhotoSelectorDomain.this).getAlbums();
                } catch (RuntimeException e) {
                    Log.e("PhotoSelectorDomain", "album query failed", e);
                    return;
                }
                Message message = new Message();
                message.obj = latest;
                handler.sendMessage(message);
            }
        }).start();
    }

    private static AlbumController getAlbumController(PhotoSelectorDomain domain) {
        return domain.albumController;
    }
}
