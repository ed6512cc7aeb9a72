/*
 * Reads still images from the device's external MediaStore through the ContentResolver taken at
 * construction, excluding the image/gif MIME type in every query. getCurrent returns all such
 * images. getAlbums groups them into per-bucket albums behind a leading all-photos entry. getAlbum
 * returns the images of one bucket. Each method walks its cursor from the last row back to the
 * first, closes the cursor itself, and returns an empty list when the query yields null or no
 * rows.
 */
package com.iflytek.sparkdoc.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.iflytek.sparkdoc.core.constants.model.AlbumModel;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册获取内容管理类
 */
public class AlbumController {
	private ContentResolver resolver;

	/**
	 * @param context the context of application
	 */
	public AlbumController(final Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * @category get all photos {@link PhotoModel}.
	 *
	 * @return the photos
	 */
	public List<PhotoModel> getCurrent() {
		String[] PROJECTION = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.SIZE
		};//需要查找的属性

		// Sorted by DATE_ADDED ascending (the SQL default) and read from the last row backwards,
		// so the list comes out newest first.
		Cursor cursor = this.resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, MediaStore.Images.Media.MIME_TYPE+"<> ?",new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED);

		// moveToNext on a fresh cursor goes to the first row and returns false when there are
		// none, so it doubles as the empty check; moveToLast then positions for the backward walk.
		if (cursor != null && cursor.moveToNext()) {
			List<PhotoModel> photos = new ArrayList<PhotoModel>();
			cursor.moveToLast();
			do {
				PhotoModel photo = new PhotoModel();
				photo.setImageSize(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE)));
				photo.setOriginalPath(cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)));
				photo.setNumber(0);
				photos.add(photo);
			} while (cursor.moveToPrevious());

			cursor.close();
			return photos;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new ArrayList<PhotoModel>();
		}
	}

	/**
	 * @category get all albums {@link AlbumModel}.
	 *
	 * @return the albums
	 */
	public List<AlbumModel> getAlbums() {
		List<AlbumModel> albums = new ArrayList<AlbumModel>();
		Map<String, AlbumModel> albumMap = new HashMap<String, AlbumModel>();

		// No sort order is given, so the provider's row order decides which photo becomes each
		// album's cover.
		Cursor cursor = this.resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.MediaColumns.DATA,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.SIZE }, MediaStore.Images.Media.MIME_TYPE+"<> ?",new String[]{"image/gif"}, null);

		if (cursor != null && cursor.moveToNext()) {
			cursor.moveToLast();
			// Leading aggregate album labelled "最近照片"; its count starts at 0 and rises once per
			// row, and its cover is column 0 (DATA) of the last row.
			AlbumModel lastAlbum = new AlbumModel("最近照片", 0, cursor.getString(0),true);
			albums.add(lastAlbum);

			do {
				lastAlbum.increaseCount();

				String albumName =  cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

			    // Albums are keyed by bucket display name; the first row met for a bucket creates
			    // it with count 1 and that row's path as cover, and later rows only raise the
			    // count. Example: rows A(x), B(y), C(x) walked C, B, A give [最近照片 3 cover C, x 2
			    // cover C, y 1 cover B].
			    if (albumMap.keySet().contains(albumName)) {
			        albumMap.get(albumName).increaseCount();
			    } else {
				    AlbumModel album = new AlbumModel(albumName, 1, cursor.getString(0));
				    albumMap.put(albumName, album);
					albums.add(album);
			    }

			} while (cursor.moveToPrevious());

			cursor.close();
			return albums;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new ArrayList<AlbumModel>();
		}
	}

	/**
	 * @category get photos {@link PhotoModel} by the specified album.
	 *
	 * @param bucketName the name of album
	 * @return the photos
	 */
	public List<PhotoModel> getAlbum(final String bucketName) {
		String PROJECTION[] = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE };

		// Exact match on the bucket display name plus the GIF exclusion; sorted by DATE_ADDED and
		// read backwards, so newest first as in getCurrent.
		Cursor cursor = this.resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ? and "+ MediaStore.Images.Media.MIME_TYPE+"<> ?",
    			new String[] { bucketName ,"image/gif"}, MediaStore.Images.Media.DATE_ADDED);

		if (cursor != null && cursor.moveToNext()) {
			List<PhotoModel> photos = new ArrayList<PhotoModel>();
			cursor.moveToLast();

			do {
				PhotoModel photo = new PhotoModel();
				photo.setOriginalPath(cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)));
				photo.setImageSize(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE)));
				photo.setNumber(0);

				photos.add(photo);
			} while (cursor.moveToPrevious());

			cursor.close();
			return photos;
		} else {
		    if (cursor != null) {
		        cursor.close();
		    }
		    return new ArrayList<PhotoModel>();
		}
	}
	
}
