/*
 * Gives BaseMoreDialog the editor's more-menu for one document. The titles and the matching icon
 * array are chosen by the user's role on that file, read from the local Realm database. The
 * annotation entry is masked when the document has no annotations, and the collection and top
 * state is applied. newInstance puts the fid and the no-annotations flag in the arguments.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 编辑页面更多
 */
public class EditMoreDialog extends BaseMoreDialog {
    public static final String KEY_EMPTY_ANNOTATIONS = "empty_annotations";
    /**
     * Copied from the arguments in onCreateDialog and false until then.
     */
    private boolean emptyAnnotations;

    public static EditMoreDialog newInstance(String fid, boolean emptyAnnotations) {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        args.putBoolean(KEY_EMPTY_ANNOTATIONS, emptyAnnotations);
        EditMoreDialog fragment = new EditMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Pair<List<String>, TypedArray> getListResource() {
        // Only the local database is queried. With no stored record the method returns null and no
        // list is built.
        FsItemTb itemTb = ValdeVexManager.get().getQueryFidFirst(RealmManager.get().getLocalRealm(), getFid());
        if (itemTb == null) {
            return null;
        }
        FsItem item = DesktopItem.getDtoFsItem(itemTb);
        // Both flags are read before the role branch and go to applyCollectionTopState at the end.
        boolean fCollection = item.collection;
        boolean fTop = item.top;
        List<String> listTitle;
        TypedArray resourceId;
        // Role picks a title and drawable array, and the pair returned below is built from them.
        // The user's own documents carry role "admin" (FsItemTb), so admin keeps the owner menu.
        if (TextUtils.equals(item.role, "owner") || TextUtils.equals(item.role, "admin")) {
            listTitle = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_owner_cust));
            // obtainTypedArray gives a TypedArray that whoever receives the pair should recycle
            // once done.
            resourceId = getResources().obtainTypedArray(R.array.edit_more_drawable_owner_cust);
        } else if (TextUtils.equals(item.role, "editor")) {
            listTitle = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_editor_un_creator));
            resourceId = getResources().obtainTypedArray(R.array.edit_more_drawable_editor_un_creator);
        } else {
            listTitle = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_reader));
            resourceId = getResources().obtainTypedArray(R.array.edit_more_drawable_reader);
        }
        List<String> titles = listTitle;
        TypedArray arrayTypedArray = resourceId;
        Pair<List<String>, TypedArray> listResource = Pair.create(titles, arrayTypedArray);
        if (emptyAnnotations) {
            // The list from Arrays.asList is fixed-size but still allows set, which replaceAll
            // uses. Every entry equal to the annotation title is changed in place, and titles and
            // listTitle are that same list.
            Collections.replaceAll(listResource.first, getString(R.string.more_title_annotation), "ignore_item");
        }
        applyCollectionTopState(listResource, fCollection, fTop);
        return listResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = normal dialog style
        setStyle(0, R.style.bottom_dialog_bg_style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is read before super.onCreateDialog, so it is already set for any
        // getListResource call made while the base class builds the dialog.
        emptyAnnotations = getArguments().getBoolean(KEY_EMPTY_ANNOTATIONS);
        return super.onCreateDialog(savedInstanceState);

    }
}
