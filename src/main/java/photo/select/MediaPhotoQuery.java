/*
 * Reads non-GIF images from the external MediaStore image table and turns the rows into
 * PhotoModelVo or AlbumModelVo objects. Each query opens its cursor in try-with-resources, checks
 * that there is at least one row, then jumps to the last row and walks backwards with
 * moveToPrevious. The two photo queries sort by DATE_ADDED ascending, so walking backwards yields
 * the newest first; the album query gives no sort order. Column indexes are checked against -1
 * before any read.
 */
package photo.select;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.vo.AlbumModelVo;
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPhotoQuery {

    public final Context context;
    public final ContentResolver resolver;

    public MediaPhotoQuery(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
    }

    /**
     * Matches rows whose bucket display name equals album exactly; an album with no non-GIF images
     * gives an empty list.
     */
    public ArrayList<PhotoModelVo> queryPhotosInAlbum(String album) {
        final ArrayList<PhotoModelVo> photos = new ArrayList<>();
        try (Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.ImageColumns.SIZE
                },
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? and "
                        + MediaStore.Images.Media.MIME_TYPE + "<> ?",
                new String[]{album, "image/gif"},
                MediaStore.Images.Media.DATE_ADDED)) {

            // moveToNext on a fresh cursor succeeds only when there is at least one row, so it
            // serves as the empty check before moveToLast.
            if (cursor != null && cursor.moveToNext()) {

                // walk backwards so the newest images come first
                cursor.moveToLast();
                int dataIndex;
                int sizeIndex;
                do {
                    dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                    // getColumnIndex returns -1 for a column missing from the cursor, and such
                    // rows are skipped instead of read.
                    if (dataIndex >= 0 && sizeIndex >= 0) {
                        final PhotoModelVo photo = new PhotoModelVo();
                        photo.setOriginalPath(cursor.getString(dataIndex));
                        photo.setImageSize(cursor.getLong(sizeIndex));
                        // Every photo starts with number 0; PhotoNumberComparator orders photos by
                        // this field.
                        photo.setNumber(0);
                        photos.add(photo);
                    }

                } while (cursor.moveToPrevious());
            }
        }
        return photos;
    }

    public List<AlbumModelVo> queryAlbums() {
        List<AlbumModelVo> albums = new ArrayList<>();
        Map<String, AlbumModelVo> albumMaps = new HashMap<>();
        try (Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.SIZE
                },
                MediaStore.Images.Media.MIME_TYPE + "<> ?",
                new String[]{"image/gif"},
                null)) {
            // A null cursor or zero rows gives an empty list, without even the recent-photos
            // entry.
            if (cursor == null || !cursor.moveToNext()) {
                return albums;
            }
            cursor.moveToLast();
            final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (columnIndex < 0) {
                return albums;
            }
            // The first entry is an aggregate album named by the recent-photos string; it starts
            // at count 0, takes the last row's path as its cover, and the loop counts every row
            // into it.
            final AlbumModelVo album = new AlbumModelVo(
                    context.getString(R.string.photoselector_recent_photos),
                    0, cursor.getString(columnIndex), true);
            albums.add(album);
            do {
                // Every row adds to the aggregate, even when the bucket name column is absent.
                album.increaseCount();
                final int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                if (nameIndex >= 0) {
                    String name = cursor.getString(nameIndex);
                    // Buckets are keyed by display name, so two folders with the same name merge
                    // into one album. For rows A, B, A in walk order, the aggregate counts 3, A
                    // goes 1 to 2 and B is 1, and the list order is [aggregate, A, B].
                    if (albumMaps.containsKey(name)) {
                        final AlbumModelVo nextAlbum = albumMaps.get(name);
                        if (nextAlbum != null)
                            nextAlbum.increaseCount();
                    } else {
                        // The album starts at 1 for this row, and its cover is the path of the
                        // first row of this bucket met in the backwards walk.
                        final AlbumModelVo nextAlbum = new AlbumModelVo(name, 1, cursor.getString(columnIndex));
                        albumMaps.put(name, nextAlbum);
                        albums.add(nextAlbum);
                    }
                }
            } while (cursor.moveToPrevious());
        }
        return albums;
    }

    @SuppressLint("Range")
    public ArrayList<PhotoModelVo> queryAllPhotos() {
        // Works like queryPhotosInAlbum without the bucket filter; the Range lint suppression
        // covers getColumnIndex, whose results are still checked below.
        final ArrayList<PhotoModelVo> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.ImageColumns.SIZE
                },
                MediaStore.Images.Media.MIME_TYPE + "<> ?",
                new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED)) {

            if (cursor == null || !cursor.moveToNext()) {
                return result;
            }

            // walk backwards so the newest images come first
            cursor.moveToLast();
            int sizeIndex;
            int dataIndex;
            do {
                sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (sizeIndex >= 0 && dataIndex >= 0) {
                    PhotoModelVo photo = new PhotoModelVo();
                    photo.setImageSize(cursor.getLong(sizeIndex));
                    photo.setOriginalPath(cursor.getString(dataIndex));
                    photo.setNumber(0);
                    result.add(photo);
                }
            } while (cursor.moveToPrevious());
        }
        return result;
    }

}
