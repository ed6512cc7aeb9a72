/*
 * More-actions bottom sheet for one file. It reads the file id and an empty-annotations flag from
 * its arguments, looks the file up in the local database, and picks title and icon arrays for the
 * user's role. MoreDialogBase then builds the rows from the returned pair. Before that, the
 * annotation row may be swapped for the skip marker, and the collect and pin titles are flipped to
 * match the file's current state.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.vo.DesktopItemVo;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.valdevex.ValdeVexManager;
import app.realm.RealmManager;

public class EditMoreDialog extends MoreDialogBase {

    public boolean emptyAnnotations;

    public static EditMoreDialog newInstance(String fid, boolean emptyAnnotations) {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        args.putBoolean("empty_annotations", emptyAnnotations);

        EditMoreDialog fragment = new EditMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_bg_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Must be read before super.onCreateDialog, because the base calls loadItems, which
            // reads this flag.
            emptyAnnotations = args.getBoolean("empty_annotations");
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "EditMoreDialog";
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public Pair<List<String>, TypedArray> loadItems() {
        FsItemTb itemTb = ValdeVexManager.getInstance().queryFsItemByFid(RealmManager.getInstance().getLocalRealm(), getFileId());
        if (itemTb == null) {
            // Without a database record the base receives null and shows the sheet with no rows.
            return null;
        }
        FsItem item = DesktopItemVo.getDtoFsItem(itemTb);

        List<String> txtList;
        TypedArray imgList;
        boolean collection = item.collection;
        boolean top = item.top;

        // Picks title and icon arrays by role; anything other than owner, admin or editor gets the
        // reader set. The user's own documents carry role "admin" (FsItemTb), so admin keeps the
        // owner menu.
        if (TextUtils.equals(item.role, "owner") || TextUtils.equals(item.role, "admin")) {
            txtList = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_owner_cust));
            imgList = getResources().obtainTypedArray(R.array.edit_more_drawable_owner_cust);
        } else if (TextUtils.equals(item.role, "editor")) {
            txtList = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_editor_un_creator));
            imgList = getResources().obtainTypedArray(R.array.edit_more_drawable_editor_un_creator);
        } else {
            txtList = Arrays.asList(getResources().getStringArray(R.array.edit_more_title_reader));
            imgList = getResources().obtainTypedArray(R.array.edit_more_drawable_reader);
        }

        Pair<List<String>, TypedArray> pair = Pair.create(txtList, imgList);

        // Only the title is replaced, so title and icon indexes stay aligned and the base skips
        // that slot.
        if (emptyAnnotations) {
            // Arrays.asList returns a fixed-size list that still allows element replacement, which
            // this call and updateTitles both depend on.
            Collections.replaceAll(pair.first, getString(R.string.more_title_annotation), "ignore_item");
        }

        // Example: a pinned file (top true) gets either pin title rewritten to the un-pin text.
        updateTitles(pair, collection, top);

        return pair;
    }

}
