/*
 * Runs the MediaPhotoQuery lookups inside RxJava Observables and hands the results to activity
 * callbacks. Each public fetch method wraps a private loader that runs one query, emits the list
 * through BaseRepository and then completes. Every chain applies the transformer from
 * BaseRepository.applySchedulers. Errors are only logged, so the callback is not called when a
 * query fails. The Disposable from subscribe is not kept, so nothing here cancels a query that is
 * running.
 */
package photo.select;

import app.repository.BaseRepository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.iflytek.sparkdoc.core.constants.vo.AlbumModelVo;
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;
import com.iflytek.sparkdoc.function.photo.activity.AlbumSelectorActivity;
import com.iflytek.sparkdoc.function.photo.activity.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

@SuppressLint("HandlerLeak")
public class PhotoSelectorPresenter {


    public final MediaPhotoQuery query;

    public PhotoSelectorPresenter(Context context) {
        query = new MediaPhotoQuery(context);
    }

    /**
     * Observable.create routes any exception thrown here to the subscriber's error consumer, which
     * logs it with the tag below.
     */
    private void loadPhotosInAlbum(String album, ObservableEmitter emitter) throws Exception {
        final ArrayList<PhotoModelVo> photos = query.queryPhotosInAlbum(album);
        BaseRepository.emitNext(emitter, photos);
        BaseRepository.emitComplete(emitter);
    }

    private void loadAllPhotos(ObservableEmitter emitter) throws Exception {
        final ArrayList<PhotoModelVo> photos = query.queryAllPhotos();
        BaseRepository.emitNext(emitter, photos);

        BaseRepository.emitComplete(emitter);
    }

    private void loadAlbums(ObservableEmitter emitter) throws Exception {
        final List<AlbumModelVo> albums = query.queryAlbums();
        BaseRepository.emitNext(emitter, albums);
        BaseRepository.emitComplete(emitter);
    }

    @SuppressLint("CheckResult")
    public void fetchPhotos(String album, PhotoSelectorActivity.PhotosCallback callback) {
        Observable.create(emitter -> loadPhotosInAlbum(album, emitter))
                .compose(BaseRepository.applySchedulers())
                .subscribe(callback::onPhotos,
                        throwable -> Log.e("PhotoSelectorPresenter", "photo query failed", throwable));
    }

    @SuppressLint("CheckResult")
    public void fetchAllPhotos(PhotoSelectorActivity.PhotosCallback callback) {
        Observable.create(this::loadAllPhotos)
                .compose(BaseRepository.applySchedulers())
                .subscribe(callback::onPhotos,
                        throwable -> Log.e("PhotoSelectorPresenter", "photo query failed", throwable));
    }

    @SuppressLint("CheckResult")
    public void fetchAlbums(AlbumSelectorActivity.AlbumCallback callback) {
        // When any non-GIF image exists, the first album given to onAlbums is the aggregate
        // recent-photos entry from queryAlbums.
        Observable.create(this::loadAlbums)
                .compose(BaseRepository.applySchedulers())
                .subscribe(callback::onAlbums,
                        throwable -> Log.e("PhotoSelectorPresenter", "album query failed", throwable));
    }
}
