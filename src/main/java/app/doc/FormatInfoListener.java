package app.doc;

import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsFormatInfo;

// Receives document format info.
public interface FormatInfoListener {
    /**
     * Called with the format info of a document.
     */
    void onFormatInfo(IFlyDocsFormatInfo formatInfo);
}
