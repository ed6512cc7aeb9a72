/*
 * Callback contract through which the editor reports events to its host, such as copy and paste,
 * titles and links, images and audio, undo/redo and text-length changes, speech results, progress
 * and errors. Every method is abstract except three that have empty default bodies.
 */
package app.editor.callback;

import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.RectInfo;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;

public interface EditorListener {

    void onCopy(String selectedText);

    void onReady();

    void onFocus(String selectedText);

    void onPaste(String pastedText);

    void onTitle(String title);

    void onLink(String link);

    void onImageList(ImageListBean imageListAction);

    void onNavigate(String url);

    void onAudioInfo(AudioInfo audioInfo);

    void onUndoRedoStateChanged(UndoRedoState undoRedoState);

    void onResult(String text, String html);

    void onOpen(String url);

    void onSearch(String keywords);

    void onInsert(String path);

    void onError(String message);

    void onScroll(String data);

    void onTextLengthChanged(TextLength textLength);

    void onShare(String message);

    void onStart(String sessionId);

    void onDelete(String messageId);

    void onReplace(String oldLink, String newLink);

    void onRefresh();


    void onCancel();

    void onProgress(int progress);

    void onSpeechResult(String contentToInsert, String sessionId, int code, String message);

    void onRename(String oldName, String newName);

    void onSave();

    /**
     * The empty default lets an implementation skip onClose, and likewise onRectChanged and
     * onMessage, unless it reacts to them.
     */
    default void onClose() {

    }

    void onSizeChanged(int delta);

    default void onRectChanged(RectInfo rect) {

    }

    default void onMessage(String data) {

    }

}
