/*
 * Lists the device's albums and returns the user's choice to the calling activity. initViews wires
 * up the list and starts an AlbumLoader, whose callback hands the loaded albums to the adapter; it
 * also hooks up both title buttons. Picking a row finishes with RESULT_OK and an "albumName"
 * extra. Back presses and the title buttons also finish with RESULT_OK but carry a "back" extra
 * instead, so the caller must tell the two cases apart by extra key, not by result code.
 */
package com.iflytek.sparkdoc.function.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

import adapters.AlbumAdapter;

public class AlbumSelectorActivity extends BaseImplActivity implements AdapterView.OnItemClickListener {
    /**
     * Receives the albums found by AlbumLoader; here it is satisfied by updateAlbums, which
     * replaces the adapter's data.
     */
    public static interface AlbumsCallback {
        /**
         * Called when albums were loaded.
         *
         * @param albumList the list of albums loaded.
         */
        void onAlbumsLoaded(List<AlbumModel> albumList);
    }

    public AlbumAdapter adapter;
    public AlbumLoader loader;
    public ListView listView;

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = view -> onTitleClick(view);

    private void updateAlbums(List<AlbumModel> list) {
        adapter.setAlbums(list);
    }

    /**
     * Handles when a button was clicked.
     *
     * @param view the view that was clicked.
     */
    private void onTitleClick(View view) {
        int id = view.getId();
        // Both title buttons do the same thing; any other id that reaches this listener is
        // ignored.
        switch (id) {
            case R.id.title_left:
            case R.id.title_right:
                finishWithBack();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the listener of the views.
     *
     * @param views the view will register the {@code clickListener}.
     */
    public final void setClickListeners(View... views) {
        // Null entries are skipped, so a button that findViewById cannot find is simply left
        // without a listener.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        transparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is cast to AlbumModel, and only its name is returned to the caller.
        AlbumModel album = (AlbumModel) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("albumName", album.getName());
        // 返回数据
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Adds back extra to intent and finishes with {@code RESULT_OK}.
     */
    public final void finishWithBack() {
        Intent intent = new Intent();
        // The "back" extra is what marks a cancel, because the result code is the same as for a
        // real selection.
        intent.putExtra("back", "back");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Initializes the views of the activity.
     */
    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_ablum_selector);
        loader = new AlbumLoader(this);
        loader.load(this::updateAlbums);

        adapter = new AlbumAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setClickListeners(findViewById(R.id.title_left), findViewById(R.id.title_right));
    }

}
