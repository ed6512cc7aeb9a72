/*
 * Hosts the spreadsheet editor page inside the base web editor view and handles the messages it
 * sends back. The base constructor loads the asset page named by getUrlIndex and then calls
 * initEditors, which wraps the shared JavaScript access entry in four bridge objects. The two
 * private flag setters send one value to all four bridges. Messages from the page arrive in accept
 * as a tag plus a JSON string. Several tags parse their payload into model objects or local
 * values, and unknown tags fall through to the default branch.
 */
package com.iflytek.sdk.IFlyDocSDK.view;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.model.FilterMenuData;
import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.model.SheetInfo;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

import app.adapter.ItemAdapter;
import app.base.DelegatingBase;
import app.base.compat.SharedBaseHolder;
import app.util.JsonUtils;
import app.util.StringUtils;

import picture.PictureBridge;

import app.log.Logger2;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet.format.FormatSheetJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet.SheetEditorEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyDocsSheetEditorView extends IFlyDocsBaseEditorView{

    /**
     * These four bridge fields are assigned only in initEditors and stay null until then.
     */
    public ItemAdapter sheetBridge;
    public SharedBaseHolder filterBridge;
    public PictureBridge pictureBridge;
    public DelegatingBase styleBridge;

    public static final String TAG = "IFlyDocsSheetEditorView";
    //----------------------------初始化----------------------------------
    public IFlyDocsSheetEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFlyDocsSheetEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 暂未使用
    public void setFormatSheetJSCallback(final FormatSheetJSCallback formatSheetJSCallback) {
    }

    // 暂未使用
    public void setSheetEditorEventHandler(final SheetEditorEventHandler sheetEventHandler) {
    }
    //----------------------------初始化----------------------------------

    @Override
    public String getUrlIndex() {
        // The base class loads this URL when it builds the web view; it points into the app's
        // assets through the android_asset scheme.
        return "file:///android_asset/editor/sheet_/iflydocs-sheet.html";
    }

    /**
     * Called from the base constructor after initAgentWeb, so getmJsAccessEntrace already returns
     * the live entry; all four bridges share that one entry.
     */
    @Override
    public void initEditors() {
        sheetBridge = new ItemAdapter(getmJsAccessEntrace());
        filterBridge = new SharedBaseHolder(getmJsAccessEntrace());
        pictureBridge = new PictureBridge(getmJsAccessEntrace());
        styleBridge = new DelegatingBase(getmJsAccessEntrace());

    }

    /**
     * Sets the same DOM-ready flag on every bridge; calling it before initEditors has run would
     * hit null fields.
     */
    private void setDomReady(boolean value) {
        sheetBridge.setDomReady(value);
        filterBridge.setDomReady(value);
        pictureBridge.setDomReady(value);
        styleBridge.setDomReady(value);
    }

    /**
     * Sends the editor-initialised flag to all four bridges the same way setDomReady does.
     */
    private void setInitEditor(boolean value) {
        sheetBridge.setInitEditor(value);
        filterBridge.setInitEditor(value);
        pictureBridge.setInitEditor(value);
        styleBridge.setInitEditor(value);
    }

    @Override
    public void accept(String tag, String jsonData) {
        // Logging is on by default because the base class starts debugEnabled as true.
        if (debugEnabled) {
            Logger2.info(TAG, "tag:" + tag + "----param:" + jsonData);
        }
        // In Java, a switch on a null String throws NullPointerException, so callers must always
        // pass a tag.
        switch (tag) {
            case "iflydocs-sheet-no-exist":
                break;
            case "iflydocs-sheet-sheets":
                JSONObject sheetData;
                try {
                    sheetData = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON ends the whole call with return instead of break.
                    return;
                }
                JSONArray sheets = sheetData.optJSONArray("sheets");

                List<SheetInfo> sheetInfos = new ArrayList<>();
                // Non-object entries are skipped, so a payload with sheets [{...}, 5, {...}]
                // yields two SheetInfo objects.
                for (int i = 0; i < sheets.length(); i++) {
                    JSONObject sheet = sheets.optJSONObject(i);
                    if (sheet == null) {
                        continue;
                    }
                    SheetInfo SheetInfo = new SheetInfo(sheet);
                    sheetInfos.add(SheetInfo);
                }
                break;
            case "iflydocs-sheet-cell-style":
                // Parses the whole payload as one SheetFormat, with no JSON pre-check as the other
                // tags use.
                SheetFormat cellStyle = JsonUtils.parseObject(jsonData, SheetFormat.class);
                break;
            case "iflydocs-sheet-content-ready":
                break;
            case "iflydocs-sheet-picture-objectIds":
                JSONObject picloadData;
                try {
                    picloadData = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                JSONArray objectIds = picloadData.optJSONArray("objectIds");
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < objectIds.length(); i++) {
                    String id = null;
                    try {
                        // A JSONException on any one element stops the whole call with return, so
                        // ids gathered before it are dropped rather than that element being
                        // skipped.
                        id = objectIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (null != id) {
                        ids.add(id);
                    }
                }
                break;
            case "iflydocs-sheet-image-preview":

                break;
            case "iflydocs-sheet-selection-changed":
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // optString gives an empty string when the key is absent, so value and placeholder
                // are never null.
                String value = jsonObject.optString("value");
                String placeholder = jsonObject.optString("placeholder");

                break;
            case "iflydocs-sheet-cell-double-click":
                JSONObject jObject;
                try {
                    jObject = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String value2 = jObject.optString("value");
                String placeholder2 = jObject.optString("placeholder");

                break;
            case "iflydocs-sheet-token-invalid":

                break;
            case "iflydocs-sheet-userlist":
                JSONArray array;
                try {
                    array = new JSONArray(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // An empty array such as [] ends handling early; a non-empty one is parsed a
                // second time from the raw string into Editor objects.
                if (0 >= array.length()) {
                    return;
                }
                List<Editor> editors = JsonUtils.parseArray(jsonData, Editor.class);
                break;
            case "iflydocs-sheet-zoom":
            // Both zoom tags share one body, which only checks that the payload parses as a JSON
            // object.
            case "iflydocs-loading-zoom":
                try {
                    new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case "iflydocs-loading-dismiss":
                break;
            case "iflydocs-sheet-filter-menu-data":
                // filterMenuData holds a JSON string that is parsed again into FilterMenuData; a
                // missing or empty field ends the call first.
                String filterMenuString = JsonUtils.getString(jsonData, "filterMenuData");
                if (StringUtils.isEmpty(filterMenuString)) {
                    return;
                }
                FilterMenuData filters = JsonUtils.parseObject(filterMenuString, FilterMenuData.class);
                break;
            case "iflydocs-sheet-change":

                break;
            case "iflydocs-sheet-permission":

                break;

            default:
                break;

        }
    }
}
