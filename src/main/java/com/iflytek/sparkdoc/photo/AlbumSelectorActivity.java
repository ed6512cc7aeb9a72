/*
 * Lists the device's photo albums and returns the user's choice to the calling activity.
 * PhotoSelectorDomain loads the albums and hands them to albumListener, which passes them to the
 * adapter's update. Both outcomes finish with RESULT_OK. A tapped album sends its name in the
 * "albumName" extra. Back, the cancel menu item and the home button each send "back" under the
 * "back" extra. The caller therefore tells the two outcomes apart by the extras.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectorActivity extends BaseImplActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Menu item id for the cancel action added in onCreateOptionsMenu.
	 */
	private static final int CANCEL = 0;
	private ListView lvAblum;
	private AlbumAdapter albumAdapter;
	private PhotoSelectorDomain photoSelectorDomain;
	private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {
		@Override
		public void onAlbumLoaded(List<AlbumModel> albums) {
			albumAdapter.update(albums);
		}
	};

	/**
	 * Callback through which a loaded album list reaches this screen.
	 */
	public interface OnLocalAlbumListener {
		public void onAlbumLoaded(List<AlbumModel> albums);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_album);
		this.initWidget();
	}

	@Override
	public void onBackPressed() {
		this.backResult();
	}

	/**
	 * @category init the widget
	 */
	private void initWidget() {
		this.lvAblum = (ListView) this.findViewById(R.id.lv_ablum_selector);
		photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
		photoSelectorDomain.updateAlbum(albumListener);
		this.albumAdapter = new AlbumAdapter(this,
				new ArrayList<AlbumModel>());
		this.lvAblum.setAdapter(this.albumAdapter);
		this.lvAblum.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.setTitle(R.string.photoselector_albums);
		// Shown as an action always, so cancel stays visible in the bar.
		MenuItem item = menu.add(Menu.NONE, CANCEL, Menu.NONE,
				R.string.photoselector_cancel);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		AlbumModel album = (AlbumModel) parent.getItemAtPosition(postion);
		Intent intent = new Intent();
		intent.putExtra("albumName", album.getName());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CANCEL:
				this.backResult();
				return true;
			case android.R.id.home:
				this.backResult();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @category back the result
	 */
	private void backResult() {
		Intent intent = new Intent();
		intent.putExtra("back", "back");
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

}
