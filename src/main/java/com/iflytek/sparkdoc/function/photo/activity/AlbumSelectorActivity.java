/*
 * Shows a list of photo albums and returns the user's choice to the calling activity. initViews
 * builds the list and asks a PhotoSelectorPresenter for albums, and showAlbums passes the loaded
 * list to the AlbumAdapter. Tapping an album finishes with RESULT_OK and the album name under
 * "albumName". The back key and both title buttons also finish with RESULT_OK, but carry only a
 * "back" extra, so the caller must tell the two outcomes apart by which extra is present.
 */
package com.iflytek.sparkdoc.function.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.vo.AlbumModelVo;

import app.photo.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

import photo.select.PhotoSelectorPresenter;

public class AlbumSelectorActivity extends BaseImplActivity implements AdapterView.OnItemClickListener {

    public PhotoSelectorPresenter loader;
    public ListView listView;
    public AlbumAdapter adapter;
    /**
     * One listener is shared by both title buttons; the lint suppression covers the switch on
     * resource ids in handleClick.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::handleClick;

    /**
     * Target of the presenter's album callback; it hands the loaded list to the adapter, which
     * replaces what the list view shows.
     */
    private void showAlbums(List<AlbumModelVo> albums) {
        adapter.setAlbums(albums);
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
            case R.id.title_right:
                returnBack();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving without a choice still reports RESULT_OK, so callers cannot rely on the result code
     * and must look for the "back" extra instead of "albumName".
     */
    public final void returnBack() {
        Intent intent = new Intent();
        intent.putExtra("back", "back");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void initViews() {
        listView = findViewById(R.id.lv_ablum_selector);

        loader = new PhotoSelectorPresenter(this);
        loader.fetchAlbums(this::showAlbums);

        // The adapter starts with an empty list; albums appear only once showAlbums delivers them.
        adapter = new AlbumAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // setClickListeners skips null views, so a layout without one of these title views still
        // works.
        setClickListeners(findViewById(R.id.title_left), findViewById(R.id.title_right));
    }

    public final void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every activity in this package calls disableBaseLayout before super.onCreate.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item comes from the adapter and is cast to AlbumModelVo; only its name is sent
        // back.
        AlbumModelVo albumModel = (AlbumModelVo) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("albumName", albumModel.getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Callback shape for delivering a loaded album list.
     */
    public interface AlbumCallback {
        void onAlbumsLoaded(List<AlbumModelVo> albums);
    }

}
