/*
 * Base screen for paging through photos full-screen and picking up to nine of them in numbered
 * order. Subclasses fill photos, currentPosition, selectMode and fromCamera, then call
 * updatePageInfo and initPager; onCreate has already run initViews and onContentReady by then, so
 * photos is still null during those two. Each PhotoModel's number is its pick order (0 means
 * unpicked), and selectedPhotos mirrors the picked ones; toggleNumber and the original-size toggle
 * keep the two in step and refresh the confirm count and size label. Results go back with
 * RESULT_OK: the picks under "photos" on confirm, or under "numberList" on back in select mode,
 * each with the original-size flag.
 */
package com.iflytek.sparkdoc.function.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import java.util.ArrayList;

import app.util.ToastUtils;

public class BasePhotoPreviewActivity extends BaseImplActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    public boolean fromCamera;
    public boolean selectMode;
    /**
     * Holds the picked photos in the order they were picked; the entries are the same PhotoModel
     * objects as in photos, so number changes show in both lists.
     */
    public ArrayList<PhotoModel> selectedPhotos = new ArrayList<>();
    public ArrayList<PhotoModel> photos;
    public int currentPosition;
    public ViewPager viewPager;
    public ImageView backButton;
    public TextView numberText;
    public TextView indicatorText, sureText, ocrText;
    public RelativeLayout bottomBar, numberLayout;
    public CheckBox sizeCheckBox;
    public TextView sizeText;
    public FrameLayout sizeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        transparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        initViews();
        onContentReady();
    }

    @SuppressLint("StringFormatMatches")
    public void updateSureText(int count) {
        // The string resource is a format pattern that receives the selected count.
        String text = getString(R.string.photoselector_sure);
        sureText.setText(String.format(text, count));
    }

    /**
     * Updates the text with picture position and quantity.
     *
     * @param position picture position
     */
    public void updatePageInfo(int position) {
        // The indicator is 1-based: position 2 of 5 photos shows "3 / 5".
        indicatorText.setText((position + 1) + " / " + photos.size());
        // A nonzero number means the photo is picked, and its pick order is shown in the selected
        // badge.
        if (photos.get(position).getNumber() != 0) {
            numberText.setText("" + photos.get(position).getNumber());
            numberText.setSelected(true);
        } else {
            numberText.setText("");
            numberText.setSelected(false);
        }
        if (selectMode) {//无论是否选择了原图按钮，编辑区域的张数更改了，下面的张数也要进行修改
            updateSelection();
        } else {
            updateSureText(1);
            updateOriginalSize(photos.get(position).getImageSize());
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, leaving still returns the current picks, so the caller sees the edits
        // made here.
        if (selectMode) {
            finishWithNumbers();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo_back:
                if (selectMode) {
                    finishWithNumbers();
                } else {
                    finish();
                }
                break;
            case R.id.tv_photo_sure:
                submitSelection();
                break;
            case R.id.rl_photo_number:
                toggleNumber();
                break;
            case R.id.fl_photo_size:
                // Unchecking only clears the flag. Checking it with nothing picked also picks the
                // current photo as number 1, so original size always comes with at least one
                // photo.
                if (sizeCheckBox.isChecked()) {
                    sizeCheckBox.setChecked(false);
                } else {
                    sizeCheckBox.setChecked(true);
                    if (selectedPhotos.size() == 0) {//说明当前图片没有被选中
                        photos.get(currentPosition).setNumber(1);
                                numberText.setText("1");
                                numberText.setSelected(true);
                        selectedPhotos.add(photos.get(currentPosition));
                        updateSelection();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photos.clear();
        currentPosition = 0;
        selectedPhotos.clear();
    }

    /**
     * Builds one PhotoPreview per page on demand and removes it when the pager drops the page;
     * getCount returns 0 while photos is still null.
     */
    public final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoPreview photoView = new PhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(photoView);
            photoView.setPhoto(photos.get(position));
            return photoView;
        }

        @Override
        public int getCount() {
            if (photos == null) return 0;
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the visible page so that toggleNumber and the size toggle act on it.
        currentPosition = position;
        updatePageInfo(currentPosition);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_photo_back);
        indicatorText = (TextView) findViewById(R.id.tv_photo_indicator);
        numberText = (TextView) findViewById(R.id.tv_percent_number);
        sureText = (TextView) findViewById(R.id.tv_photo_sure);
        ocrText = (TextView) findViewById(R.id.tv_preview_ocr);
        ocrText.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_base_app);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_photo_bottom);
        sizeCheckBox = (CheckBox) findViewById(R.id.cb_photo_size);
        Bundle bundle = getIntent().getExtras();
        // Restores the original-size flag chosen by the caller; the intent must carry extras here,
        // since the bundle is used without a null check.
        Boolean isOriginal = bundle.getBoolean("isOriginal", false);
        sizeCheckBox.setChecked(isOriginal);
        sizeText = (TextView) findViewById(R.id.tv_photo_size);
        sizeLayout = (FrameLayout) findViewById(R.id.fl_photo_size);
        numberLayout = (RelativeLayout) findViewById(R.id.rl_photo_number);
        backButton.setOnClickListener(this);
        sureText.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Must run after photos is set, because setting the adapter asks for the page count and then
     * jumps to the starting page.
     */
    public void initPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Toggle the number of the picture when it was clicked.
     */
    public final void toggleNumber() {
        //首先判断编辑区当前图片是否被选中，如果是，则将其关闭
        int number = photos.get(currentPosition).getNumber();

        // Deselecting renumbers the other picks: with picks 1, 2 and 3, removing number 2 turns 3
        // into 2, leaving 1 and 2 with no gap.
        if (number != 0) {//被选中了
            numberText.setText("");
            numberText.setSelected(false);
            int newNumber = photos.get(currentPosition).getNumber();
            for (int i = 0; i < photos.size(); i++) {
                int selectedNumber = photos.get(i).getNumber();
                if (selectedNumber > newNumber) {
                    photos.get(i).setNumber(selectedNumber - 1);
                }
            }
            photos.get(currentPosition).setNumber(0);
            selectedPhotos.remove(photos.get(currentPosition));
            updateSelection();
            if (selectedPhotos.isEmpty()) {//选择图片已经为空，取消使用原图
                sizeCheckBox.setChecked(false);
            }
        } else {//没有选中则选中
            // Selection is capped at nine photos; a tenth attempt only shows a toast.
            if (selectedPhotos.size() >= 9) {
                ToastUtils.show(R.string.photoselector_max_img_limit);
            } else {
                // The new pick gets one more than the highest number in use, so with picks 1 and 2
                // it becomes 3.
                int maxNumber = 0;
                for (int i = 0; i < photos.size(); i++) {
                    int max = photos.get(i).getNumber();
                    if (max > maxNumber) {
                        maxNumber = max;
                    }
                }
                photos.get(currentPosition).setNumber(maxNumber + 1);
                numberText.setText("" + (maxNumber + 1));
                numberText.setSelected(true);
                selectedPhotos.add(photos.get(currentPosition));
                updateSelection();
            }
        }
    }

    /**
     * Refreshes the confirm count and sums the sizes of the selected photos for the original-size
     * label; with nothing selected the sum is 0, so the label shows no size.
     */
    public final void updateSelection() {
        updateSureText(selectedPhotos.size());
        float size = 0;
        for (int i = 0; i < selectedPhotos.size(); i++) {
            size += selectedPhotos.get(i).getImageSize();
        }
        updateOriginalSize(size);
    }

    public void submitSelection() {
        finishWithSelection(sizeCheckBox.isChecked());
    }

    /**
     * Finish this activity and back to source activity with {@code selectedPhotos}.
     */
    public final void finishWithSelection(boolean isOriginal) {
        // Confirming with nothing picked is refused with a toast, and the screen stays open.
        if (selectedPhotos.isEmpty()) {
            ToastUtils.show(R.string.photoselector_min_img_limit);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The picks are passed as a Serializable list, which keeps their pick order.
            bundle.putSerializable("photos", selectedPhotos);
            bundle.putBoolean("isOriginal", isOriginal);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public final void finishWithNumbers() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // 返回选中数据
        ArrayList<PhotoModel> numberPhotos = selectedPhotos;
        // Unlike finishWithSelection, this returns the list even when it is empty, so the caller
        // also learns about removals.
        bundle.putSerializable("numberList", numberPhotos);
        bundle.putBoolean("isOriginal", sizeCheckBox.isChecked());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void updateOriginalSize(float fileSize) {
        if (fileSize > 0) {
            // The size is treated as bytes: 3,145,728 becomes 3.00M, while 524,288 gives 0.5 and
            // falls to the KB branch as 512.00KB.
            fileSize = (float) (fileSize / (1024 * 1024));//单位为M
            if (fileSize > 1) {
                String sizeString = getResources().getString(R.string.photoselector_original_photo) + "(" + getResources().getString(R.string.photoselector_original_photo_all) + String.format("%.2f", fileSize) + "M)";
                sizeText.setText(sizeString);
            } else {
                fileSize = fileSize * 1024;//单位为KB
                String sizeString = getResources().getString(R.string.photoselector_original_photo) + "(" + getResources().getString(R.string.photoselector_original_photo_all) + String.format("%.2f", fileSize) + "KB)";
                sizeText.setText(sizeString);
            }
        } else {
            // A zero or negative size shows just the label, with no figure.
            sizeText.setText(getResources().getString(R.string.photoselector_original_photo));
        }
    }

    /**
     * Hook run at the end of onCreate, after the views exist but before subclasses load their
     * photos; it does nothing here.
     */
    public void onContentReady() {
    }
}
