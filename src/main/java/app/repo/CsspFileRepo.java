/*
 * Moves files between the device and remote storage through signed links that the server returns
 * as safety chains. Whole-file downloads and uploads first request a chain over the FileOssApi
 * service. They then stream bytes over an HttpURLConnection inside an RxJava Observable, whose
 * error and dispose hooks delete the local file and report to an UploadCallback. Sliced uploads
 * split a file into numbered parts and fetch a chain for each part before PUTting its byte range.
 * Without a fid they also store progress in a local table keyed by objectId so a later call can
 * resume, and when all parts succeed they ask the server to merge them. Separate paths stream
 * plain URL downloads with OkHttp and send multipart form uploads, each reporting progress through
 * the caller's callback.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.FileOssApi;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.TraditionUrlRequestDto;
import com.iflytek.sparkdoc.core.constants.dto.req.UploadFileInfo;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.SafetyChainMeetDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.HttpRequestUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import app.log.Logger2;

import app.util.StringUtils;
import app.util.ToastUtils;

import app.net.UploadCallback;
import app.net.MainThreadCallback;
import app.net.ProgressRequestBody;
import app.net.CallHolder;
import app.net.HttpClient;

import app.exception.ApiException;
import app.exception.ExceptionMapper;

import app.callback.ApiCallback;

import app.network.BaseDefaultObserver;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

/**
 * 文件操作
 */
public class CsspFileRepo extends BaseRepository {

    /** 取消分片上传 */
    private void cancelUpload(UploadCallback base,boolean[] cancel,boolean isMeet,AtomicInteger sliceNum,String objectId){
        // Runs when the sliced-upload Observable is disposed. Setting cancel[0] makes
        // writeFileRange stop copying between buffers. For a no-fid upload with more than one
        // part, it also asks the server through execute to delete the parts already sent. The
        // callback is failed only if it has not finished yet, and any exception is swallowed so
        // disposal does not throw.
        try {
            if (base != null && !base.isDone()) {
                cancel[0] = true;
                if (isMeet&&sliceNum.get()>1){
                    execute(() -> deleteSlicedManifest(objectId));
                }
                // Uses the same code as the cancel report in cancelUploadOnDispose, so both upload
                // paths report a cancel alike.
                base.onFailure(new ApiException("上传任务已取消", 1048578));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * This is the doOnError hook of uploadFileBySlice and it only logs; the subscriber's onError
     * still delivers the failure to the callback.
     */
    public static void logSliceFailure(Throwable throwable) throws Exception {
        logError("uploadFileBySlice fail " + throwable.getMessage());
    }

    /**
     * This is the body of the Observable in uploadFileMultipart. It sends one form part named file
     * whose ProgressRequestBody reports bytes sent to uploadCallback, and it sends it
     * asynchronously with OkHttp. The Call is stored in callHolder so disposeUploadCall can cancel
     * it, and all results reach the emitter from OkHttp's callback thread.
     */
    private void enqueueMultipartCall(File file, UploadCallback uploadCallback, String fid,
                                      boolean putMultipart, boolean postMultipart, CallHolder callHolder,
                                      ObservableEmitter<? super BaseDto<JsonElement>> emitter) throws Exception {
        try {
            ProgressRequestBody body = new ProgressRequestBody(file, MediaType.parse("application/octet-stream"), uploadCallback);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), body)
                    .build();
            Request.Builder httpRequestBuilder = new Request.Builder()
                    .url(fid)
                    .header("params", HttpRequestUtils.getEncodedParams());
            // With both flags set, the later post() replaces put(), because Request.Builder keeps
            // only the last method. With neither set, the request stays a GET and the file is not
            // sent.
            if (putMultipart) {
                httpRequestBuilder.put(requestBody);
            }
            if (postMultipart) {
                httpRequestBuilder.post(requestBody);
            }
            Request request = httpRequestBuilder.build();
            // The encoded params header is added to every multipart request, whichever method is
            // chosen.
            Call httpCall = HttpClient.getClient(true).newCall(request);
            callHolder.setCall(httpCall);
            httpCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitError(emitter, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    String message = response.message();
                    if (response.isSuccessful()) {
                        try {
                            // This blocks OkHttp's callback thread for one second before the
                            // result and the final progress are delivered.
                            SystemClock.sleep(1000);
                            // Without a callback the reply is not parsed, and the stream completes
                            // with no item.
                            if (uploadCallback != null) {
                                String responseStr = response.body().string();
                                final BaseDto<JsonElement> baseDto = (BaseDto<JsonElement>) uploadCallback.parseResponse(responseStr);
                                // A full 100 is reported only for a successful parsed reply; a
                                // failed reply is still emitted as an item rather than as an
                                // error, so the subscriber must check it.
                                if (baseDto.isSuccess()) {
                                    uploadCallback.onProgress(100, true);
                                }
                                emitNext(emitter, baseDto);
                            }
                            emitComplete(emitter);
                        } catch (Exception e) {
                            emitError(emitter, e);
                        }
                    } else {
                        // A non-2xx status becomes an ApiException that carries the HTTP code and
                        // reason phrase.
                        emitError(emitter, new ApiException(code, message));
                    }
                }
            });
        } catch (Exception e) {
            // This catches failures while the request is being built, for example a URL that
            // Request.Builder.url rejects, and sends them to the emitter instead of throwing.
            emitError(emitter, e);
        }
    }

    /**
     * This is the doOnDispose hook of uploadFileMultipart; it cancels whatever Call
     * enqueueMultipartCall stored in the holder.
     */
    private void disposeUploadCall(CallHolder callHolder) throws Exception {
        log("uploadFileOkHttp", "doOnDispose");
        callHolder.cancel();
    }

    @Override
    public String getTag() {
        return "CsspFileRepo";
    }

    /**
     * The varargs are joined with Arrays.toString, so logInfo("a", "b") logs "[a, b]" under the
     * tag CsspFileRepo.
     */
    public static void logInfo(Object... data) {
        Logger2.info("CsspFileRepo", Arrays.toString(data));
    }

    public static void logError(Object... data) {
        Logger2.error("CsspFileRepo", Arrays.toString(data));
    }

    /**
     * Copies the file from offset start into the connection's request body. It stops at end of
     * file, when cancel[0] is set, or once the bytes written since start reach uploaded. Progress
     * is computed over the whole file, not the range, and is capped at 95 so that only the caller
     * reports 100 after the server answers. For example, in a 10 MB file with start at 4 MB, one 1
     * MB buffer gives 100*5/10 = 50.
     */
    public static void writeFileRange(File file, long start, long uploaded, boolean[] cancel,
                                      UploadCallback callBack, HttpURLConnection conn) throws IOException {
        long totalLength = file.length();

        try (OutputStream os = conn.getOutputStream();
             BufferedOutputStream bos = new BufferedOutputStream(os);) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // Skipping to start lets each slice send its own range from the same file.
                fis.skip(start);
                int bufferSize = 1024 * 1024;
                byte[] buffer = new byte[bufferSize];
                int len;
                long totalRead = start;
                // The cancel flag and the byte count are checked after each read but before the
                // write, so a cancel takes effect at a buffer boundary. An empty file never enters
                // the loop, so the division by totalLength is not reached with zero.
                while ((len = fis.read(buffer)) != -1&&!cancel[0]&&totalRead - start < uploaded) {
                    bos.write(buffer, 0, len);
                    totalRead += len;
                    bos.flush();
                    if (callBack != null) {
                        // The multiplication is done in long before the division, so large files
                        // do not truncate the percentage to zero early.
                        int realProgress = (int) (100 * totalRead / totalLength);
                        callBack.onProgress(realProgress > 95 ? 95 : realProgress, false);
                    }
                }
                fis.close();
                bos.flush();
            }
            bos.close();
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Passing the array itself as the varargs array spreads its elements, so each element becomes
     * a separate entry in the logged list.
     */
    public static void logInfoArray(Object[] args) {
        logInfo(args);
    }


    /**
     * The class lock is held only while the chain is assembled and subscribed.
     */
    @SuppressLint("CheckResult")
    public static synchronized void downloadFile(String fid,String objectId, File file, UploadCallback callback) {
        // isPublic decides two things: the chain is requested through requestPublicSafetyChain,
        // and createHttpDownloadObservable reads requestUrl instead of safetyChain.
        boolean isPublic = CommonUtils.isPubPath(fid);
        // A one-element array gives the lambdas a shared, mutable flag that a plain final local
        // could not provide.
        final boolean[] isCancelled = {false};
        // The download safety chain is fetched first, and its result is then used to download the
        // file. A failed chain reply becomes an error through toDownloadObservable.
        Observable.create(emitter -> emitDownloadSafetyChain(isPublic, objectId, fid, emitter))
                .flatMap(baseDto -> toDownloadObservable(file, isPublic, isCancelled, callback, (BaseDto<DtoSafetyChain>) baseDto))
                .compose(applySchedulers())
                .doOnError(throwable -> deleteFileOnDownloadError(callback, file, throwable))
                .doOnDispose(() -> cancelDownloadOnDispose(callback, isCancelled, file))
                .subscribe(toObserver(callback));

    }


    /**
     * Unlike downloadFile, this method is not synchronized. A failed or disposed upload deletes
     * the source file unless the callback already reports that it is done.
     */
    @SuppressLint("CheckResult")
    public static void uploadFileWithChain(String fid,String objectId, File file, UploadCallback callback) {
        final boolean[] isCancelled = {false};
        // The upload safety chain is fetched first, and then the file is uploaded with
        // toUploadObservable and uploadOverHttp.
        Observable.create(emitter -> emitUploadSafetyChain(file, fid, objectId, emitter))
                .flatMap(baseDto -> toUploadObservable(file, isCancelled, callback, (BaseDto<DtoSafetyChain>) baseDto))
                .compose(applySchedulers())
                .doOnError(throwable -> deleteFileOnUploadError(callback, file, throwable))
                .doOnDispose(() -> cancelUploadOnDispose(callback, isCancelled, file))
                .subscribe(toObserver(callback));
    }

    /**
     * The Observable is cold: no request is made until subscription, and each subscriber triggers
     * its own OkHttp call.
     */
    public static Observable<BaseDto> downloadStreamObservable(String url, String localPath, UploadCallback callback) {
        return Observable.create(emitter -> downloadStreamFile(localPath, url, callback, emitter));
    }

    /**
     * The emitted pair holds the local path and a file name. The name comes from the
     * Content-Disposition header when present, and otherwise from the last path segment of
     * localPath.
     */
    @SuppressLint("CheckResult")
    public static void downloadFileExt(String localPath, String url,boolean noCache, MainThreadCallback<BaseDto<Pair<String, String>>> callback){
        Observable
                .<BaseDto<Pair<String, String>>>create(emitter -> downloadStreamFileExt(localPath, url,noCache, callback, emitter))
                .compose(applySchedulers()).subscribe(toObserver(callback));
    }

    /**
     * This is cold as well; on subscription, downloadOverHttp blocks the subscribing thread until
     * the body has been read.
     */
    public static Observable<BaseDto> httpDownloadObservable(String nodeUrl, String localPath, UploadCallback callback){
        return Observable.create(emitter -> downloadOverHttp(nodeUrl, localPath, callback, emitter));
    }

    /** 获取下载文件的Observable */
    public static Observable<BaseDto> createHttpDownloadObservable( DtoSafetyChain dto,File file,boolean isPublic, boolean[] isCancelled, UploadCallback baseDownloadingCallback) {
        // Private files download through the signed safetyChain URL, while public ones use
        // requestUrl from the same reply.
        String requestUrl = dto.safetyChain;
        if (isPublic) {
            requestUrl = dto.requestUrl;
        }
        // Parent directories are created so that the FileOutputStream in downloadOverHttp can open the target
        // path.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String localPath = file.getAbsolutePath();
        // This logs the file name after the last slash, the full path and the URL; for example,
        // /a/b/c.pdf is logged with the name c.pdf.
        logInfo("getHttpDownloadFileObservable:"+Arrays.toString(new String[]{localPath.substring(localPath.lastIndexOf('/') + 1), localPath, requestUrl}));
        return httpDownloadObservable(requestUrl, localPath, baseDownloadingCallback);
    }

    /**
     * Builds a PUT request with an octet-stream body of contentLength bytes. The map mixes real
     * HTTP headers with entries such as Connection-Timeout and Do-Output, and all of them are
     * handed to HttpClient.openConnection as the request's headers.
     */
    public static HttpURLConnection openUploadConnection(String nodeUrl, long contentLength) {
        TraditionUrlRequestDto traditionUrlRequest = TraditionUrlRequestDto.create();
        traditionUrlRequest.setMethod("PUT");
        traditionUrlRequest.setUrl(nodeUrl);
        HashMap<String, String> header = new HashMap<>();
        header.put("Connection-Timeout", "600000");
        header.put("Read-Timeout", "300000");
        header.put("Content-Type", "application/octet-stream");
        // This must match the bytes writeFileRange sends: the whole file in uploadOverHttp, and
        // the slice length in uploadPart.
        header.put("Content-Length", String.valueOf(contentLength));
        header.put("Do-Input", "true");
        header.put("Do-Output", "true");
        traditionUrlRequest.setHeaders(header);
        return HttpClient.openConnection(traditionUrlRequest);
    }

    /**
     * This is cold; on subscription, uploadOverHttp runs the blocking PUT on the subscribing
     * thread.
     */
    @SuppressLint("CheckResult")
    public static Observable<BaseDto> createHttpUploadObservable(File file, DtoSafetyChain safetyChainDto, boolean[] isCancelled, UploadCallback uploadCallback) {
        return Observable.create(
                emitter -> uploadOverHttp(file, safetyChainDto, isCancelled, uploadCallback, emitter)
        );
    }

    /**
     * 请求一个下载的安全链接
     * @param fid fileId
     * @param objectId 文件Id
     * @return 返回一个Observable<BaseDto<DtoSafetyChain>>
     */
    public static Observable<BaseDto<DtoSafetyChain>> fetchDownloadSafetyChain(String fid,String objectId) {
        // Here fid and objectId are passed to the API method as separate arguments, while the
        // upload chain sends them in a request body.
        return createApi(FileOssApi.class)
                .getDownloadSafetyChain(fid, objectId);
    }

    /**
     * 请求一个上传的安全链接
     * @param fid fileId
     * @param objectId 文件Id
     * @return 返回一个Observable<BaseDto<DtoSafetyChain>>
     */
    public static Observable<BaseDto<DtoSafetyChain>> fetchUploadSafetyChain(String fid,String objectId) {
        // The ids travel in a body built from this map by HttpRequestUtils.mapToRequestBody.
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("objectId", objectId);
        return createApi(FileOssApi.class)
                .putUploadSafetyChain(HttpRequestUtils.mapToRequestBody(params));
    }

    /**
     * Public links have no implementation yet: the method shows a toast, fails the callback at
     * once and returns null, so callers cannot use the returned Call.
     */
    public static Call requestPublicSafetyChain(String fid,String objectId,String module,ApiCallback<BaseDto<DtoSafetyChain>> callback){
        ToastUtils.show("未设计公共链接");
        callback.onFailure(new ApiException("未设计公共链接",9999));
        return null;
    }


    /**
     * This is the flatMap step of downloadFile. A failed chain reply becomes Observable.error, so
     * doOnError and the subscriber see it as an error rather than as a data item.
     */
    public static Observable<BaseDto> toDownloadObservable(File file, boolean isPublic, boolean[] isCancelled,
                                UploadCallback callback, BaseDto<DtoSafetyChain> it) throws Exception {
        if (it.isSuccess()) {
            return createHttpDownloadObservable(it.getData(),file,isPublic,isCancelled,callback);
        } else {
            return Observable.error(it.toApiException());
        }
    }

    /**
     * Removes a partly written file after a failed download. It does nothing when the callback is
     * null or already done, so in those cases the file is kept.
     */
    public static void deleteFileOnDownloadError(UploadCallback callback, File file, Throwable throwable) throws Exception {
        if (callback != null && !callback.isDone()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Disposing after the callback has finished does nothing, so a completed file survives the
     * unsubscribe. Otherwise, the cancel is reported as a failure and the partial file is deleted.
     */
    public static void cancelDownloadOnDispose(UploadCallback callback, boolean[] isCancelled, File file) throws Exception {
        if (callback != null && !callback.isDone()) {
            isCancelled[0] = true;
            callback.onFailure(new ApiException("下载任务取消", 1048578));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Bridges the callback-style chain request into the Observable that downloadFile creates. Both
     * successes and failures arrive as BaseDto items, and onComplete ends the source stream.
     */
    public static void emitDownloadSafetyChain(boolean isPublic,String objectId,String fid,ObservableEmitter<? super BaseDto<DtoSafetyChain>> emitter) throws Exception {
        ApiCallback callback = new ApiCallback<BaseDto<DtoSafetyChain>>() {

            @Override
            public boolean onFailure(ApiException e1) {
                // Failures are emitted as failed BaseDto items rather than errors, so toDownloadObservable and toUploadObservable
                // can turn them into Observable.error.
                emitNext(emitter, BaseDto.fromApiException(e1));
                return true;
            }

            @Override
            public void onSuccess(BaseDto<DtoSafetyChain> it) {
                emitNext(emitter, it);
            }
            @Override
            public void onComplete() {
                emitComplete(emitter);
            }
        };
        // The public branch completes nothing through this emitter except what its callback sends.
        if (isPublic){
            requestPublicSafetyChain(objectId,fid,"public",callback);
        }else {
            fetchDownloadSafetyChain(fid,objectId).subscribe(toObserver(callback));
        }
    }

    /**
     * A missing or null file is reported as a failed BaseDto item, so toUploadObservable turns it
     * into an error through the same path as a server refusal.
     */
    public static void emitUploadSafetyChain(File file,String fid,String objectId,ObservableEmitter<? super BaseDto<DtoSafetyChain>> emitter) throws Exception {
        if (file == null || !file.exists()) {
            emitNext(emitter, BaseDto.fromApiException(
                    new ApiException("文件不存在，上传失败", 1048576)));
        } else {
            // As in the download bridge, a failure is turned into a failed item and onComplete
            // closes the source.
            fetchUploadSafetyChain(fid,objectId).subscribe(toObserver(new ApiCallback<BaseDto<DtoSafetyChain>>() {
                @Override
                public boolean onFailure(ApiException e1) {
                    emitNext(emitter, BaseDto.fromApiException(e1));
                    return true;
                }
                @Override
                public void onSuccess(BaseDto<DtoSafetyChain> it) {
                    emitNext(emitter, it);
                }
                @Override
                public void onComplete() {
                    emitComplete(emitter);
                }
            }));
        }
    }

    public static ObservableSource<BaseDto> toUploadObservable(File file, boolean[] isCancelled, UploadCallback callback, BaseDto<DtoSafetyChain> it) throws Exception {
        if (it.isSuccess()) {
            // 开始上传文件
            return createHttpUploadObservable(file,it.getData(),isCancelled,callback);
        } else {
            return Observable.error(it.toApiException());
        }
    }
    /**
     * Here the deleted file is the upload source, not a download target, and it is removed only
     * while the callback is not yet done.
     */
    public static void deleteFileOnUploadError(UploadCallback callback, File file, Throwable throwable) throws Exception {
        if (callback != null && !callback.isDone()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
    /**
     * This is the same as cancelDownloadOnDispose but reports an upload cancel, and any exception thrown by the
     * callback is swallowed.
     */
    public static void cancelUploadOnDispose(UploadCallback callback, boolean[] isCancelled, File file) throws Exception {
        try {
            if (callback != null && !callback.isDone()) {
                isCancelled[0] = true;
                callback.onFailure(new ApiException("上传任务已取消", 1048578));
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Downloads url into localPath with an asynchronous OkHttp call, overwriting any existing
     * file. It emits one success with null data and then completes. Progress reports the running
     * byte count. Its done flag is true only when that count equals Content-Length, so when OkHttp
     * reports an unknown length (-1) the flag is never true.
     */
    public static void downloadStreamFile(String localPath, String url, UploadCallback callback, ObservableEmitter<? super BaseDto> emitter) throws Exception {
        logInfo("downloadStreamFile:"+Arrays.toString(new String[]{localPath, url}));
        Request.Builder httpRequestBuilder = new Request.Builder().url(url);
        HttpClient.getClient(false).newCall(httpRequestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitError(emitter, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    long contentLength = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    try (FileOutputStream fos = new FileOutputStream(localPath)) {
                        byte[] buf = new byte[CommonUtils.getChunkSize(contentLength)];
                        int sum = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (callback != null) {
                                // This logs once per chunk read, so long downloads produce one log
                                // line per buffer.
                                logInfoArray(new Object[]{"downloadStreamFile " + "sum:" + sum + ",length:" + contentLength});
                                callback.updateProgress(sum, contentLength, sum == contentLength);
                            }
                        }
                        emitNext(emitter, BaseDto.success(null));
                        emitComplete(emitter);
                    } catch (Throwable throwable) {
                        // The body stream is closed before the error is delivered, and a failure
                        // to close is attached to the original error as suppressed.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Throwable suppressed) {
                                throwable.addSuppressed(suppressed);
                            }
                        }

                        // The stream is closed before the error is delivered, and a close failure
                        // is attached as suppressed.
                        emitter.tryOnError(throwable);
                    }

                    is.close();
                } else {
                    // A non-2xx reply becomes an ApiException with the HTTP code and message;
                    // nothing is written to localPath in that case.
                    emitError(emitter, new ApiException(response.code(), response.message()));
                }
            }
        });
    }

    /**
     * Works like downloadStreamFile, but noCache chooses the OkHttp client and the result also
     * carries the file name the server supplies.
     */
    public static void downloadStreamFileExt(String localPath, String url,boolean noCache, MainThreadCallback callback, ObservableEmitter<? super BaseDto<Pair<String, String>>> emitter) throws Exception {
        logInfo("downloadStreamFileExt:"+Arrays.toString(new String[]{localPath, url}));
        Request.Builder httpRequestBuilder = new Request.Builder().url(url);
        HttpClient.getClient(noCache).newCall(httpRequestBuilder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                emitError(emitter, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    long contentLength = response.body().contentLength();
                    File localFile = new File(localPath);
                    // This is the default name: the last path segment of localPath.
                    String fileName = localPath.substring(localPath.lastIndexOf('/') + 1);
                    logInfoArray(new Object[]{"downloadStreamFileExt contentLength: " + contentLength});
                    String contentDisposition = response.header("content-disposition");
                    logInfoArray(new Object[]{"downloadStreamFileExt contentDisposition: " + contentDisposition});
                    // Takes the text after the last "filename=" and then after its last "=", and
                    // URL-decodes it. For example, "attachment; filename=report%20v1.pdf" gives
                    // "report v1.pdf". URLDecoder also turns + into a space.
                    if (StringUtils.isNotEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
                        fileName = contentDisposition.substring(contentDisposition.lastIndexOf("filename="));
                        fileName = URLDecoder.decode(fileName.substring(fileName.lastIndexOf("=") + 1), "UTF-8");
                    }

                    logInfoArray(new Object[]{"downloadStreamFileExt fileName: " + fileName});
                    // The local file is opened before the body is read, so a read failure leaves a
                    // partial file behind.
                    try (FileOutputStream fos = new FileOutputStream(localFile)) {
                        InputStream is = response.body().byteStream();

                        try {
                            byte[] buffer = new byte[CommonUtils.getChunkSize(contentLength)];

                            int len;
                            int sum = 0;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                sum += len;
                                if (callback != null) {
                                    callback.updateProgress(sum, contentLength, sum == contentLength);
                                }
                            }

                            emitNext(emitter, BaseDto.success(new Pair<>(localPath, fileName)));
                            emitComplete(emitter);
                        } catch (Throwable throwable) {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Throwable suppressed) {
                                    throwable.addSuppressed(suppressed);
                                }
                            }

                            emitter.tryOnError(throwable);
                        }

                        is.close();
                    }

                } else {
                    emitError(emitter, new ApiException(response.code(), response.message()));
                }
            }
        });
    }

    /**
     * Runs a blocking GET on the subscribing thread and writes the body to localPath in 100 KiB
     * buffers. Reading stops early once the subscriber disposes. The done flag of a progress
     * report is true only when the count equals the Content-Length.
     */
    public static void downloadOverHttp(String nodeUrl, String localPath, UploadCallback uploadCallback, ObservableEmitter<? super BaseDto>    emitter) throws Exception {
        TraditionUrlRequestDto traditionUrlRequest = TraditionUrlRequestDto.create();
        traditionUrlRequest.setMethod("GET");
        traditionUrlRequest.setUrl(nodeUrl);
        HashMap<String, String> header = new HashMap<>();
        header.put("Connection-Timeout", "60000");
        header.put("Read-Timeout", "20000");
        header.put("Do-Input", "true");
        traditionUrlRequest.setHeaders(header);
        HttpURLConnection connection = HttpClient.openConnection(traditionUrlRequest);
        // When FileUtils2.isPathValid accepts the path, any old file there is removed before a new
        // one is opened.
        if (FileUtils2.isPathValid(localPath)) {
            FileUtils2.deleteFileByPath(localPath);
        }
        // The output file is created before the status is checked, so a non-2xx reply still leaves
        // an empty file at localPath.
        try (FileOutputStream fileOutputStream = new FileOutputStream(localPath)){
            // 获取response code
            int responseCode = connection.getResponseCode();
            // Only statuses from 200 to 299 are read as success; any other status becomes an
            // ApiException whose code is the HTTP status.
            if (responseCode > 199 && responseCode < 300) {
                try (InputStream inputStream = connection.getInputStream()){
                    long totalLength = connection.getContentLengthLong();
                    byte[] buffer = new byte[1024 * 100];

                    int len;
                    long sum = 0L;
                    while((len = inputStream.read(buffer)) != -1&&!emitter.isDisposed()) {
                        fileOutputStream.write(buffer, 0, len);
                        sum += len;
                        if (uploadCallback != null) {
                            uploadCallback.updateProgress(sum, totalLength, sum == totalLength);
                        }
                    }

                    fileOutputStream.flush();
                    emitNext(emitter,BaseDto.success(null));
                    emitComplete(emitter);
                } catch (Exception exception) {
                    emitError(emitter, exception);
                }
            } else {
                emitError(emitter,new ApiException("服务响应出错，下载失败",responseCode));
            }
        } catch (Exception exception) {
            emitError(emitter, exception);
        }finally {
            // The connection is closed on every outcome handled inside this method. If
            // openConnection itself throws, RxJava's create delivers that exception as an error.
            if (connection!=null)
                connection.disconnect();
        }
    }

    /**
     * Sends a blocking PUT of the whole file to the chain URL: writeFileRange with offset 0 and
     * the full length sends every byte unless cancelled. A 2xx status is followed by a one-second
     * pause and a final 100 with done set to true. Other statuses are logged with the server
     * message and become an ApiException that carries the status.
     */
    public static void uploadOverHttp(File file, DtoSafetyChain dto, boolean[] isCancelled, UploadCallback uploadCallback, ObservableEmitter<? super BaseDto> emitter) throws Exception {
        long contentLength = file.length();
        String request = dto.safetyChain;
        final HttpURLConnection connection = openUploadConnection(request, contentLength);
        try{
            writeFileRange(file, 0, contentLength, isCancelled, uploadCallback, connection);
            int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                SystemClock.sleep(1000);
                uploadCallback.onProgress(100, true);
                emitNext(emitter, BaseDto.success(null));
                emitComplete(emitter);
            } else {
                logInfo("getHttpUploadFileObservable", "responseCode = "+responseCode+",responseMessage = "+connection.getResponseMessage());
                emitError(emitter, new ApiException(responseCode, "文件上传失败"));
            }
        }catch (Exception exception) {
            emitError(emitter, exception);
        }finally {
            if (connection!=null)
                connection.disconnect();
        }

    }

    /** 分片上传文件,多个分片全部上传成功之后，会向服务端提交合并分片请求 */
    private void uploadSlices(File file, AtomicInteger sliceNum, boolean isMeet,String objectId,UploadFileInfo info,String fid,String filePath, AtomicLong uploadedLen, boolean[] isCancelled, UploadCallback baseDownloadingCallback, AtomicInteger partIndex, ObservableEmitter<? super Integer> emitter) throws Exception {
        // This is the body of the Observable in uploadFileBySlice. It uploads every part in turn
        // on the subscribing thread and emits 0 for each part that succeeds.
        long start = 0L;
        logInfo("uploadFileBySlice "  );
        // This is the 1-based number of the first part to send; only a stored resume point changes
        // it.
        int partIndex1 = 1;
        long totalLength = file.length();
        int partSize = FileUtils2.chunkSize(totalLength);
        // The part count is the ceiling of totalLength / partSize; for example, 25 MB with 10 MB
        // parts gives 2, and the 5 MB remainder adds a third. With a positive part size, an empty
        // file gives zero parts, the loop below does not run, and the stream ends with an
        // ApiException of code -1 and an empty message.
        sliceNum.set((int) (totalLength / partSize));
        if (totalLength % partSize != 0) {
            sliceNum.getAndIncrement();
        }
        // Resume state is kept only for uploads without a fid that need more than one part.
        if (isMeet&&sliceNum.get()>1) {
            // 查询该文件是否存在上传进度
            MeetAudioImportInfoTb tb = MeetAudioImportInfoRepo.helper.getById(objectId);
            // A stored row with upload info resumes at its saved part number and byte offset. A
            // row without upload info starts from zero and leaves info as it is. No row at all
            // fills info with fid and objectId joined by an underscore, the total length, the path
            // and its suffix.
            if (tb != null) {
                if (tb.uploadInfo != null) {
                    partIndex1 = tb.uploadInfo.partIndex;
                    start = tb.uploadInfo.uploadedLen;
                }
            }else {
                info.id = fid +"_"+objectId;
                info.uploadedLen = 0L;
                info.totalLen = totalLength;
                info.path = filePath;
                info.suffix = CommonUtils.formatText(filePath);
            }
        }
        logInfo(
                "uploadFileBySlice ==== sliceNum:" + sliceNum.get() + " sliceSize:" + partSize + " uploadedLen:" + start + " totalLen:" + totalLength + " partIndex:" + partIndex1);
        // uploadedLen holds the byte offset where the next part starts.
        uploadedLen.set(start);
        boolean uploadSuccess = false;
        String errMsg = "";
        int errCode = -1;
        // A single part is sent with only set to true, so its chain request carries no part number
        // and no merge is needed afterwards.
        if (sliceNum.get() == 1) {
            // 单分片上传不需要提交合并分片
            int result;
            String msg = "";
            try {
                result = uploadPart(true,file,uploadedLen.get(), totalLength, 1, objectId, fid, isCancelled, baseDownloadingCallback);
            } catch (ApiException e) {
                // uploadPart reports every failure as ApiException code 9999, so result here is
                // either 0 or 9999.
                result = e.getCode();
                msg = e.getMessage();
            }

            uploadSuccess = result == 0;
            errMsg = msg;
            errCode = result;
            if (!uploadSuccess) {
                emitError(emitter, new ApiException(result,msg));
            } else {
                emitNext(emitter,result);
            }
        } else {
            for (int i = partIndex1; i <= sliceNum.get(); i++) {
                try {
                    long curSize = partSize;
                    // The last part is shortened to what is left; for example, at offset 20 MB of
                    // a 25 MB file with 10 MB parts, it is 5 MB.
                    if (uploadedLen.get() + curSize > totalLength) {
                        curSize = totalLength - uploadedLen.get();
                    }
                    logError(
                            "uploadFileBySlice ==== " + " partIndex:" + i + " start:" + uploadedLen + " curSize:" + curSize);
                    // partIndex holds the part being sent and advances only after a success, so
                    // the stored value is the next part still to send.
                    partIndex.set(i);

                    int result;
                    String msg = "";
                    try {
                        result = uploadPart(false,file,uploadedLen.get(), curSize, i, objectId, fid, isCancelled, baseDownloadingCallback);
                    } catch (ApiException e) {
                        result = e.getCode();
                        msg = e.getMessage();
                    }
                    uploadSuccess = result == 0;
                    errMsg = msg;
                    errCode = result;
                    if (!uploadSuccess) {
                        // The first failing part ends the loop and skips the progress record
                        // below; the record saved last already points at this part, so a resume
                        // starts here.
                        break;
                    }
                    partIndex.set(i + 1);
                    uploadedLen.addAndGet(partSize);
                    emitNext(emitter,result);
                }catch (Exception e){
                    errMsg = e.getMessage();
                    errCode = 9999;
                    uploadSuccess = false;
                }
                // 记录上传进度
                if (isMeet&&sliceNum.get()>1){
                    info.partIndex = partIndex.get();
                    info.uploadedLen = uploadedLen.get();
                    MeetAudioImportInfoRepo.helper.updateUploadInfo(objectId,info,null);
                }
            }
        }
        if (uploadSuccess) {
            // 多个分片时提交合并分片
            if (sliceNum.get() > 1) {
                if (isMeet) {
                    submitPartManifestNoFid(objectId,null);
                }else
                    submitPartManifest(fid,objectId,null);
            }
            emitComplete(emitter);
        } else {
            emitError(emitter,
                    new ApiException(errCode, errMsg));
        }
    }

    /** 删除上传的分片 */
    private void deleteSlicedManifest(String objectId) {
        // This is called from cancelUpload to remove the parts already sent for a no-fid upload.
        deletePartManifest(objectId,null);
    }

    /**
     * Returns without doing anything when CommonUtils.checkNetwork fails, and shows a toast when
     * the file is missing. An empty fid selects the no-fid path: part chains are requested by file
     * name, progress can resume, and the merge and delete calls are keyed only by objectId. The
     * observer ignores the per-part items, maps errors to ApiException, calls the callback's
     * onComplete in onFinally, and hands the Disposable to the callback before onStart.
     */
    public void uploadFileBySlice(String fid, String objectId, String filePath, UploadCallback baseDownloadingCallback) {
        final File file = new File(filePath);
        if (!CommonUtils.checkNetwork(true)) {
            return;
        }
        if (!file.exists()) {
            ToastUtils.show("文件不存在");
            return;
        }
        final boolean[] isCancelled = {false};
        UploadFileInfo info = new UploadFileInfo();
        AtomicLong uploadedLen =  new AtomicLong(0L);
        AtomicInteger partIndex = new AtomicInteger(1);
        AtomicInteger sliceNum = new AtomicInteger(0);
        // A null fid counts as empty here, so it also takes the no-fid path.
        boolean isMeet = StringUtils.isEmpty(fid);
        Observable.<Integer>create(emitter -> uploadSlices(file,sliceNum,isMeet,objectId,info,fid,filePath, uploadedLen, isCancelled, baseDownloadingCallback, partIndex, emitter))
                .doOnDispose(() -> cancelUpload(baseDownloadingCallback,isCancelled,isMeet,sliceNum,objectId))
                .doOnError(throwable -> logSliceFailure(throwable))
                .compose(applySchedulers())
                .subscribe(new BaseDefaultObserver<Integer>() {
                    @Override
                    public void onSuccess( Integer t) {
                    }

                    @Override
                    public void onError( Throwable throwable) {
                        super.onError(throwable);
                        if (baseDownloadingCallback != null) {
                            baseDownloadingCallback.onFailure(
                                    ExceptionMapper.toApiException(throwable));
                        }
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        if (baseDownloadingCallback != null) {
                            baseDownloadingCallback.onComplete();
                        }
                    }

                    @Override
                    public void onSubscribe( Disposable d) {
                        super.onSubscribe(d);
                        if (baseDownloadingCallback != null) {
                            baseDownloadingCallback.onSubscribe(d);
                            baseDownloadingCallback.onStart();
                        }
                    }
                });
    }


    /**
     * The two flags choose the HTTP method; uploadFilePost and uploadFilePut each set exactly one
     * of them.
     */
    public final void uploadFileMultipart(String fid, File file, UploadCallback<BaseDto<JsonElement>> uploadCallback,
                                     boolean putMultipart, boolean postMultipart) {
        CallHolder callHolder = new CallHolder();
        Observable
                .<BaseDto<JsonElement>>create(emitter -> enqueueMultipartCall(file, uploadCallback, fid, putMultipart, postMultipart,
                        callHolder, emitter))
                .doOnDispose(() -> disposeUploadCall(callHolder))
                .compose(applySchedulers())
                .subscribe(toObserver(uploadCallback));
    }

    public void uploadFilePost(String fid, File file, UploadCallback<BaseDto<JsonElement>> uploadCallback) {
        uploadFileMultipart(fid, file, uploadCallback, false, true);
    }
    public void uploadFilePut(String fid, File file, UploadCallback<BaseDto<JsonElement>> uploadCallback) {
        uploadFileMultipart(fid, file, uploadCallback, true, false);
    }


    /**
     * 通知合并分片
     */
    public final Observable<BaseDto<JsonElement>> buildPartManifest(String fid,String objectId) {
        // This merge request sends both ids in the body and is used for sliced uploads that have a
        // fid.
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("objectId", objectId);
        return createApi(FileOssApi.class)
                .uploadPartManifestNew(HttpRequestUtils.mapToRequestBody(params));
    }
    /** 通知合并分片 */
    public void submitPartManifest(String fid,String objectId,ApiCallback<BaseDto<JsonElement>> callback) {
        // This subscribes without applySchedulers, unlike subscribeDownloadSafetyChain.
        buildPartManifest(fid,objectId).subscribe(toObserver(callback));
    }
    /**
     * 通知合并分片,不带fid
     */
    public final Observable<BaseDto<JsonElement>> buildPartManifestNoFid(String objectId) {
        // This merge request is keyed only by objectId and is used for sliced uploads without a
        // fid.
        Map<String, String> params = new HashMap<>();
        params.put("objectId", objectId);
        return createApi(FileOssApi.class)
                .uploadPartManifestNoFid(HttpRequestUtils.mapToRequestBody(params));
    }
    /** 通知合并分片,不带fid */
    public void submitPartManifestNoFid(String objectId,ApiCallback<BaseDto<JsonElement>> callback) {
        buildPartManifestNoFid(objectId).subscribe(toObserver(callback));
    }

    /**
     * 删除分片
     */
    public final Observable<BaseDto<JsonElement>> buildDeletePartManifestNoFid(String objectId) {
        // This asks the server to drop the parts stored for objectId; it is reached when a no-fid
        // upload with more than one part is cancelled.
        Map<String, String> params = new HashMap<>();
        params.put("objectId", objectId);
        return createApi(FileOssApi.class)
                .deletePartManifestNoFid(HttpRequestUtils.mapToRequestBody(params));
    }
    /** 删除分片 */
    public void deletePartManifest(String objectId,ApiCallback<BaseDto<JsonElement>> callback) {
        buildDeletePartManifestNoFid(objectId).subscribe(toObserver(callback));
    }
    /** 根据链接下载文件到指定路径 */
    public void downloadFileToPath(File file,String url,UploadCallback callback){
        // This uses the OkHttp streaming path, so the write happens on OkHttp's callback thread.
        downloadStreamObservable(url,file.getAbsolutePath(),callback).compose(applySchedulers()).subscribe(toObserver(callback));
    }

    /** http地址下载文件到指定路径 */
    public void downloadHttpFileTo(File file,String url,UploadCallback callback){
        // This uses the HttpURLConnection path, which blocks whichever thread applySchedulers
        // subscribes on.
        httpDownloadObservable(url,file.getAbsolutePath(), callback).compose(applySchedulers()).subscribe(toObserver(callback));
    }

    /**
     * Uploads one byte range: it checks the part number, fetches a signed URL for that part, PUTs
     * uploaded bytes starting at offset start, and returns 0. Every failure, including an illegal
     * part number or a non-2xx status, is thrown as ApiException code 9999 with the reason as its
     * message.
     */
    public final int uploadPart(boolean only,File file,long start, long uploaded,
                           int partIndex, String objectId, String fid,
                           boolean[] isCancelled,
                           UploadCallback baseDownloadingCallback) {
        boolean uploadSuccess = true;
        String errMsg = "";
        // Valid part numbers run from 1 to 9999, which is the range the four-digit format below
        // can hold.
        if (partIndex <= 0 || partIndex >= 10000) {
            uploadSuccess = false;
            errMsg = "partIndex is illegal";

        }
        // For example, part 7 becomes "0007".
        String partNum = String.format("%04d", partIndex);
        // A single-part upload sends no part number, so the chain request leaves the partNum field
        // out.
        if (only){
            partNum = null;
        }
        if (uploadSuccess) {
            uploadSuccess = false;
            try {
                String safetyChain;
                // blockingFirst waits for the chain reply on the current thread; any exception
                // from it, or from reading its data, is caught below and reported as a failure.
                if (StringUtils.isNotEmpty(fid)){
                    safetyChain = fetchPartSafeChainByFid(partNum,objectId,fid)
                            .blockingFirst().getData().safetyChain;
                }else {
                    safetyChain =
                            fetchPartSafeChainNoFid(file.getName(),partNum,objectId).blockingFirst().getData().safetyChain;
                }

                // The declared length is the range length, not the file length.
                HttpURLConnection connection = openUploadConnection(safetyChain, uploaded);
                try {
                    long totalLength = file.length();
                    writeFileRange(file, start, uploaded, isCancelled, baseDownloadingCallback, connection);
                    int response = connection.getResponseCode();

                    if (response < 200 || response >= 300) {
                        errMsg = "文件上传失败";
                    } else {
                        uploadSuccess = true;
                        errMsg = "成功";
                        // Only the part that reaches the end of the file reports 100 with done set
                        // to true; for example, start 20 MB plus 5 MB reaches a 25 MB file.
                        // Earlier parts leave progress at writeFileRange's capped value.
                        if (start + uploaded >= totalLength) {
                            SystemClock.sleep(1000);
                            baseDownloadingCallback.onProgress(100, true);
                        }
                    }
                } finally {
                    // The connection is closed even when writing the range or reading the status
                    // throws.
                    connection.disconnect();
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
                uploadSuccess = false;
            }
        }

        if (!uploadSuccess) {
            throw new ApiException(9999, errMsg);
        }
        return 0;
    }

    /**
     * 请求一个分片上传的安全链接
     * @param partNum 分片序号
     * @param objectId 文件Id
     * @param fid fileId
     * @return 返回一个Observable<BaseDto<DtoSafetyChain>>
     */
    public final Observable<BaseDto<DtoSafetyChain>> fetchPartSafeChainByFid(String partNum,String objectId,String fid) {
        // The partNum field is sent only when it is non-empty, which is how a single-part upload
        // gets a chain for the whole object.
        Map<String, String> params = new HashMap<>();
        if (StringUtils
                .isNotEmpty(partNum)) {
            params.put("partNum", partNum);
        }
        params.put("objectId", objectId);
        params.put("fid", fid);
        return createApi(FileOssApi.class)
                .getPartFileSafeChainNew(HttpRequestUtils.mapToRequestBody(params));
    }

    public final Observable<BaseDto<SafetyChainMeetDto>> fetchPartSafeChainNoFid(String fileName,String partNum, String objectId) {
        // This variant sends the file name instead of fid. uploadPart reads only the safetyChain
        // field of the SafetyChainMeetDto it returns.
        Map<String, String> params = new HashMap<>();
        if (StringUtils
                .isNotEmpty(partNum)) {
            params.put("partNum", partNum);
        }
        params.put("fileName", fileName);
        params.put("objectId", objectId);
        return createApi(FileOssApi.class)
                .getPartFileSafeChainNoFid(HttpRequestUtils.mapToRequestBody(params));
    }


    public void subscribeDownloadSafetyChain(String fid, String objectId,
                                                    ApiCallback<BaseDto<DtoSafetyChain>> callback) {
        // This is the callback-style form of fetchDownloadSafetyChain, with applySchedulers
        // applied before subscribing.
        fetchDownloadSafetyChain(fid,objectId).compose(applySchedulers()).subscribe(toObserver(callback));
    }

}
