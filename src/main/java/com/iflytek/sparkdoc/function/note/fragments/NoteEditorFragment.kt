/*
 * Holds the helper types that a note editor uses to react to asynchronous results, each keeping a
 * reference to NoteEditorFragment and calling its methods. The two type tokens capture generic
 * list types for Gson. ImageUploadCallback copies a loaded image into place and reports either
 * download or failure status. CloseOnSuccessCallback finishes the host activity after a successful
 * response. OpenEditorCallback extracts a document id, reads the locally stored operations
 * snapshot and loads it into the editor. DownloadUnzipTask registers its subscription with the
 * fragment, and once progress completes it compresses the downloaded image and opens it.
 */
package com.iflytek.sparkdoc.function.note.fragments

import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.exception.ApiException
import app.net.UploadCallback
import app.realm.RealmManager
import app.session.UserManager
import app.util.FileUtils2
import app.util.ImageUtils
import top.zibin.luban.Luban
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.iflytek.sparkdoc.core.constants.dto.resp.PromptListDto
import com.iflytek.sparkdoc.core.constants.dto.resp.WebSearchData
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.IOException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable

class NoteEditorFragment {

    /**
     * Subclassing TypeToken keeps the generic argument at runtime, so Gson can deserialize a typed
     * list.
     */
    private class WebSearchTypeToken : TypeToken<List<WebSearchData>>()

    private class PromptListTypeToken : TypeToken<List<PromptListDto>>()

    private class ImageUploadCallback(
        private val imagePath: String,
        private val fragment: NoteEditorFragment,
        private val objectId: String,
        private val width: Int,
        private val height: Int
    ) : ImageUtils.ImageLoadCallback {

        override fun onImageLoaded(resource: File, imageType: Int, position: Int) {
            // Status is reported only after the copy to imagePath succeeds. A failed copy reports
            // nothing.
            if (FileUtils2.copyFile(resource, File(imagePath))) {
                fragment.updateFileDownload(objectId, resource, imagePath, imageType, position)
            }
        }

        override fun onImageLoadFailed(exception: Exception) {
            // Failure reports a label from getProgressLabel(-1) and progress 0, keeping the known
            // width and height.
            fragment.updateFileStatus(objectId, fragment.getProgressLabel(-1), 0, width, height)
        }
    }

    private class CloseOnSuccessCallback(private val fragment: NoteEditorFragment) : (BaseDto<*>) -> Unit {
        override fun invoke(ret: BaseDto<*>) {
            if (ret.isSuccess) {
                // detached is set before finish so the fragment records it before the activity
                // closes.
                fragment.detached = true
                fragment.activity?.finish()
            }
        }
    }

    private class OpenEditorCallback(private val fragment: NoteEditorFragment) : (BaseDto<JsonObject>) -> Unit {
        override fun invoke(baseDto: BaseDto<JsonObject>) {
            // Reads data.detail.fid. A response without either member throws here, before the id
            // is stored.
            val docId = baseDto.data["detail"].asJsonObject["fid"].asString
            fragment.setDocIdAndChat(docId)
            // Without a document item, the id stays stored but nothing is loaded into the editor.
            val docFsItem = fragment.getDocFsItem() ?: return
            val opsInfo = fragment.getFsRepository().queryOpsInfo(RealmManager.getInstance().getLocalRealm(), docFsItem.id)
            val opsContent = opsInfo?.snapshot
            // The version is turned into a string, and both the version and the snapshot are null
            // when no local record exists.
            val opsVersion = opsInfo?.run { "${this.version}" }
            val editorView = fragment.getEditorView()
            editorView?.loadDocument(fragment.getDocId(), UserManager.getInstance().accessToken, opsVersion, opsContent)
        }
    }

    private class NoopRequestListener : RequestListener<GifDrawable> {
        /**
         * Returning false from both methods leaves Glide to apply its default handling of the
         * result.
         */
        override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean = false
        override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    private class ReceivedTitleClient : WebChromeClient() {
        /**
         * Only defers to the default WebChromeClient behaviour.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    private class ReceivedTitleClient2 : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    private class ReceivedTitleClient3 : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * Uses the explicitly passed fragment rather than the enclosing instance for all of its calls.
     */
    private inner class DownloadUnzipTask(
        private val fragment: NoteEditorFragment,
        private val folderPath: String,
        private val targetPath: String,
        private val fileName: String,
        private val objectId: String
    ) : UploadCallback<Any?>() {

        override fun onError(e: ApiException): Boolean {
            // Errors are posted to the fragment only while isFragmentReady is true. The method
            // returns true in every case.
            if (fragment.isFragmentReady()) {
                fragment.postRunnable(Runnable { reportError(e.message) })
            }
            return true
        }

        override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
            super.onSubscribe(d)
            // Adding the subscription to the fragment's pending tasks lets the fragment dispose it
            // later.
            fragment.getPendingTasks().add(d)
        }

        override fun onSuccess(result: Any?) {
        }

        override fun onProgressUpdate(progress: Long, delta: Long, completed: Boolean) {
            // All work waits for the completed flag, and intermediate progress is ignored.
            if (completed) {
                try {
                    // Luban writes compressed output into folderPath and skips files under 200 KB.
                    // For a skipped file it returns the source path, which the equality check
                    // below detects.
                    val filePathList = Luban.with(fragment.getContext())
                        .ignoreBy(200)
                        .setTargetDir(folderPath)
                        .load(targetPath)
                        .get()
                    val filePath = filePathList[0].absolutePath
                    val newFileName = folderPath + File.separator + fileName
                    // An unchanged path means no compression happened, so the source is copied to
                    // folderPath/fileName. Otherwise the compressed output is renamed to fileName.
                    val isSuccess = if (TextUtils.equals(targetPath, filePath)) {
                        FileUtils2.copyPath(targetPath, newFileName)
                    } else {
                        FileUtils2.renameFile(filePath, fileName)
                    }
                    if (isSuccess) {
                        // Opens targetPath, not the copied or renamed file, and only when the copy
                        // or rename reported success.
                        fragment.openImage(objectId, targetPath)
                    }
                } catch (e: IOException) {
                    // An IOException from compression is printed, and the image is not opened.
                    e.printStackTrace()
                }
            }
        }
    }
}
