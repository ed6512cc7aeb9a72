/*
 * Lists search results as DtoSearchItem rows in the shared file-row layout. Row extras are set the
 * same way as for stored items, and a result's HTML name is turned into plain text before the term
 * in the inherited tag field is highlighted in it.
 */
package app.home.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;

import app.session.UserManager;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.StringUtils;

public class FsSearchListAdapter extends BaseFsListAdapter<DtoSearchItem> {
    @Override
    public String getAdapterName() {
        return "FsSearchListAdapter";
    }

    @Override
    public CharSequence getEmptyText(String plainText) {
        // Highlights occurrences of the inherited tag in the plain title with the given background
        // colour; bindItem falls back to the plain text when this returns empty.
        return CommonUtils.highlightText(plainText, tag, "#FFE8DD");
    }

    @Override
    public void bindItem(DtoSearchItem item, FsItemHolder holder) {
        // Reset on each bind because a recycled holder may have hidden these for an anonymous row.
        holder.timeView.setVisibility(View.VISIBLE);
        holder.moreContainer.setVisibility(View.VISIBLE);
        Integer fileType = item.fileType;
        if (showPcIcon) {
            holder.pcContainer.setVisibility(item.docType != null || fileType == null || fileType == 8 ? View.GONE : View.VISIBLE);
        }

        if (item.fid.contains("Anonymity")) {
            holder.moreContainer.setVisibility(View.GONE);
            holder.pcContainer.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }

        // The name is parsed as HTML and reduced to plain text, so markup in the result name is
        // not shown and highlighting runs on the visible characters only.
        Spanned spanned = Html.fromHtml(item.name, Html.FROM_HTML_MODE_LEGACY);
        String text = spanned.toString();
        CharSequence highlighted = getEmptyText(text);
        holder.nameView.setText(!StringUtils.isEmpty(highlighted) ? highlighted : text);
        boolean isGuest = UserManager.getInstance().isGuest();
        // As for stored items, guests see the creation time and other users the modification time.
        holder.timeView.setText(DateTimeUtils.friendlyDate(isGuest ? item.createTime : item.modifyTime));
        holder.starView.setBackgroundResource(item.collection ? R.drawable.main_star_hi : R.drawable.main_star);
        if (fileType != null && fileType == 8) {
            holder.iconView.setImageResource(R.drawable.ic_fs_ppt);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_fs_note);
        }
    }
}
