/*
 * Shows one album row: a cover image loaded from a local file path, the album name, and the
 * album's photo count in parentheses. Callers normally use bind, which passes an AlbumModel's most
 * recent image path, name and count to the three setters.
 */
package com.iflytek.sparkdoc.function.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.AlbumModel;

import java.io.File;

public class AlbumItem extends LinearLayout {
    public Context context;

    public ImageView albumImage;
    public ImageView indexImage;
    public TextView nameText;
    public TextView countText;

    public AlbumItem(Context context) {
        this(context, null);
    }

    public AlbumItem(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // Inflating with attachToRoot true makes this view the parent of the row's children, so
        // the findViewById calls below find them inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_album, this, true);
        albumImage = (ImageView) findViewById(R.id.iv_album_la);
        indexImage = (ImageView) findViewById(R.id.iv_index_la);
        nameText = (TextView) findViewById(R.id.tv_name_la);
        countText = (TextView) findViewById(R.id.tv_count_la);
    }

    public AlbumItem(Context context, AttributeSet attr, int defStyle) {
        this(context, attr);
    }

    public void bind(AlbumModel album) {
        setAlbumImage(album.getRecent());
        setName(album.getName());
        setCount(album.getCount());
    }

    /**
     * Treats url as a file-system path; Glide shows the loading drawable until the image is ready,
     * the failure drawable on error, and a half-size thumbnail first.
     */
    public void setAlbumImage(String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_load_failure)
                .dontAnimate();
        Glide.with(context)
                .load(new File(url))
                .apply(options)
                .thumbnail(.5f)
                .into(albumImage);
    }

    public void setCount(int count) {
        // This is set as a hint, so it only shows while the view has no text; a count of 12 reads
        // "(12)".
        countText.setHint("(" + count + ")");
    }

    public void setName(CharSequence text) {
        nameText.setText(text);
    }

}
