/*
 * List adapter that shows each AlbumModel as an AlbumItem row bound to that model.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.adapter.MBaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.AlbumModel;
import com.iflytek.sparkdoc.function.photo.AlbumItem;

import java.util.ArrayList;

public class AlbumAdapter extends MBaseAdapter<AlbumModel> {

	public AlbumAdapter(Context context, ArrayList<AlbumModel> albumArray) {
		super(context, albumArray, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItem albumLayout;
		if (convertView != null) {
			albumLayout = (AlbumItem) convertView;
		} else {
			albumLayout = new AlbumItem(this.context);
		}

		AlbumModel album = this.models.get(position);
		albumLayout.bind(album);

		return albumLayout;
	}
}
