/*
 * Shows one album as a row: a thumbnail of its recent photo, its name and its photo count in
 * parentheses. Both of the other constructors lead to the two-argument one, which inflates
 * layout_album into this view and looks up the four child views. bind fills them from an
 * AlbumModelVo.
 */
package com.iflytek.sparkdoc.function.photo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.vo.AlbumModelVo;

import e4.f_2;

import java.io.File;

/**
 * AlbumItem renders a single album item
 */

public class AlbumItem extends LinearLayout {
  public ImageView albumImage;
  public ImageView indexImage;

  public TextView nameText;
  public TextView countText;

  public Context context;

  public AlbumItem(Context context) {
    this(context, null);
  }

  public AlbumItem(Context context, AttributeSet attr) {

    super(context, attr);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.layout_album, this, true);

    albumImage = (ImageView) findViewById(R.id.iv_album_la);
    indexImage = (ImageView) findViewById(R.id.iv_index_la);
    nameText = (TextView) findViewById(R.id.tv_name_la);
    countText = (TextView) findViewById(R.id.tv_count_la);
  }

  /**
   * defStyleAttr is ignored; the two-argument constructor does all the setup.
   */
  public AlbumItem(Context context, AttributeSet attr, int defStyleAttr) {
    this(context, attr);
  }

  public void bind(AlbumModelVo album) {
    setAlbumImage(album.getRecent());
    setName(album.getName());
    setCount(album.getCount());
  }

  public void setAlbumImage(String path) {
    // The options come from f_2 and refer to the loading and error drawables; the file at path is
    // loaded with Glide into albumImage using them.
    f_2 options = new f_2().d()
            .W(R.drawable.ic_loading_image).k(R.drawable.ic_load_image_error).i();
    Glide.u(context).w(new File(path))
            .b(options).J0(0.5f).x0(albumImage);
  }

  public void setName(CharSequence name) {
    nameText.setText(name);
  }

  public void setCount(int count) {
    // The count is written as the hint, not the text, so 12 shows as "(12)" only while the
    // TextView has no text.
    countText.setHint("(" + count + ")");
  }

}
