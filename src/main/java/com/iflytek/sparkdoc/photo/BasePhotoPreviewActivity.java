/*
 * Pages through a list of PhotoModel images in a ViewPager and lets the user pick or unpick the
 * shown photo. Pick order is stored as each model's number, and the picked models are kept in
 * selectPhotos. onCreate binds the views, restores the original-size flag from the intent and
 * calls the updateView hook. A subclass such as PhotoPreviewActivity then fills photos, current
 * and isPriview and calls updatePercent and bindData. Page changes redraw the counter, the number
 * badge, the confirm count and the size label. Back, confirm and the original toggle end the
 * screen with a result bundle carrying the picked models and the original flag.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import com.iflytek.sparkdoc.utils.MaterialUtil;

import java.util.ArrayList;

public class BasePhotoPreviewActivity extends BaseImplActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;

    public TextView tvSize;
    public TextView tvNumber;
    private RelativeLayout rlNumber;
    public TextView tvOCR ;
    public TextView tvSure;
    public FrameLayout flSize;
    private CheckBox cbSize;
    public RelativeLayout rlBottom;
    public TextView tvPercent;

    /**
     * Picked models in pick order, each with a non-zero number. numberClick removes entries by
     * passing the model taken from photos, so both lists are expected to hold the same model
     * objects.
     */
    public ArrayList<PhotoModel> selectPhotos = new ArrayList<>();
    /**
     * The adapter reads photos only when asked, so the field can be set or replaced before
     * bindData, and getCount treats a null list as zero pages. Each page is a new PhotoPreview
     * that is also the page's key object, so isViewFromObject compares by identity and destroyItem
     * removes that view.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(final ViewGroup container, int position) {

            PhotoPreview iv = new PhotoPreview(getApplicationContext());
            container.addView(iv);
            PhotoModel model = photos.get(position);
            iv.loadImage(model);
            return iv;
        }
    };
    public ArrayList<PhotoModel> photos;
    private ImageButton btnBack;
    public boolean isUp;
    public boolean isPriview;
    public boolean isCameraPosition;
    /**
     * Index into photos of the page on screen. onPageSelected keeps it updated, and every click
     * handler acts on it.
     */
    public int current;



    /**
     * Call this only after photos and current are set, because the adapter reads the page count
     * when it is attached and setCurrentItem needs that count.
     */
    public void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);
    }

    @Override
    public void onBackPressed() {
        // In preview mode, back returns the selection to the caller; otherwise the screen closes
        // without setting a result.
        if (isPriview) {
            backToResult();
        } else {
            finish();
        }
    }

    /**
     * Puts the selection under "numberList", while confirm uses "photos", so the caller can tell
     * back from confirm by the key.
     */
    private void backToResult() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("numberList", selectPhotos);
        b.putBoolean("isOriginal", cbSize.isChecked());
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_app: // 返回
                if (isPriview) {
                    backToResult();
                } else {
                    finish();
                }
                break;
            case R.id.rl_photo_number:
                numberClick();
                break;
            // Turning original size on with nothing picked also picks the current photo with
            // number 1, so the flag is attached to at least one photo. Turning it off leaves the
            // selection as it is.
            case R.id.fl_photo_size: //原图
                if (cbSize.isChecked()) {
                    cbSize.setChecked(false);
                } else {
                    cbSize.setChecked(true);

                    if (selectPhotos.size() == 0) {
                        photos.get(current).setNumber(1);
                        tvNumber.setText("1");
                        tvNumber.setSelected(true);
                        selectPhotos.add(photos.get(current));
                        setPriviewSize();
                    }

                }

                break;
            case R.id.tv_photo_sure: // 确定
                sure();
                break;
            default:
                break;
        }
    }

    /**
     * A number of 0 means not picked. Picking is refused with a dialog once 9 photos are picked.
     * Otherwise the new number is one past the highest number among all photos, so with 1, 2 and 3
     * picked the new photo gets 4. Unpicking moves every higher number down by one so the numbers
     * stay gapless: removing 2 from 1, 2, 3 leaves 1, 2. Unpicking the last photo also clears the
     * original flag.
     */
    private void numberClick() {

        int number = photos.get(current).getNumber();
        if (number == 0) { //选择
            if (selectPhotos.size() >= 9) {
                MaterialUtil.createMaterialDialogBuilder(
                        BasePhotoPreviewActivity.this).cancelable(false)
                        .content(R.string.photoselector_max_img_limit)
                        .positiveText(R.string.sure).show();

                return;
            }
            // The scan covers all of photos rather than selectPhotos because the numbers are
            // stored on the models themselves.
            int maxNumber = 0;
            for (int i = 0; i < photos.size(); i++) {
                int indexNumber = photos.get(i).getNumber();
                if (indexNumber > maxNumber) {
                    maxNumber = indexNumber;
                }

            }
            photos.get(current).setNumber(maxNumber + 1);
            tvNumber.setText((maxNumber + 1) + "");
            tvNumber.setSelected(true);
            selectPhotos.add(photos.get(current));
            setPriviewSize();
        } else {
            tvNumber.setText("");
            tvNumber.setSelected(false);
            int currentNumber = photos.get(current).getNumber();
            for (int i = 0; i < photos.size(); i++) {
                int indexNumber = photos.get(i).getNumber();

                if (indexNumber > currentNumber) {
                    photos.get(i).setNumber(indexNumber - 1);
                }
            }
            photos.get(current).setNumber(0);
            selectPhotos.remove(photos.get(current));
            setPriviewSize();
            if(selectPhotos.size()==0){
                cbSize.setChecked(false);
            }
        }

    }

    /**
     * With an empty selection this only shows a toast and the screen stays open. Otherwise it
     * returns the picked models under "photos" together with the given original flag.
     */
    private void setDifferentResult(boolean isChecked) {

        if (selectPhotos.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.photoselector_min_img_limit), Toast.LENGTH_SHORT)
                    .show();
        } else {

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("photos", selectPhotos);
            b.putBoolean("isOriginal", isChecked);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * size is in bytes. Values above 1048576 bytes are shown in M with two decimals, for example
     * 2097152 gives "2.00M". Smaller values are shown in KB, for example 512000 gives "500.00KB".
     * Zero or a negative size shows only the plain label.
     */
    private void setPhotoSize(float size) {
        if (size > 0) {
            int m = 1048576;
            float MPhoto = size / m;
            if (MPhoto > 1) {
                String s = getResources().getString(R.string.photoselector_original_photo) + "(" +
                        getResources().getString(R.string.photoselector_original_photo_all)
                        + String.format("%.2f", MPhoto) + "M)";
                tvSize.setText(s);
            } else {
                float KPhoto = size / 1024;
                String s = getResources().getString(R.string.photoselector_original_photo) + "(" +
                        getResources().getString(R.string.photoselector_original_photo_all)
                        + String.format("%.2f", KPhoto) + "KB)";
                tvSize.setText(s);
            }
        } else {
            tvSize.setText(getResources().getString(R.string.photoselector_original_photo));
        }
    }

    /**
     * Sets the confirm count to the number of picked photos and the size label to their summed
     * getImageSize values.
     */
    private void setPriviewSize() {
        sureView(selectPhotos.size());

        float size = 0;
        for (int i = 0; i < selectPhotos.size(); i++) {
            PhotoModel model = selectPhotos.get(i);
            float dataSize = (float) model.getImageSize();
            size += dataSize;
        }
        setPhotoSize(size);

    }

    public void sure() {
        setDifferentResult(cbSize.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of the base class's own setup.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        btnBack = findViewById(R.id.btn_back_app);
        tvPercent = findViewById(R.id.tv_percent_app);
        tvNumber = findViewById(R.id.tv_percent_number);
        tvSure = findViewById(R.id.tv_photo_sure);
        tvOCR = this.findViewById(R.id.tv_preview_ocr);
        tvOCR.setOnClickListener(this);
        mViewPager = ((ViewPager) findViewById(R.id.vp_base_app));
        rlBottom = findViewById(R.id.rl_photo_bottom);
        cbSize = findViewById(R.id.cb_photo_size);

        Bundle b = getIntent().getExtras();
        // Restores the original-size checkbox from the launching intent, defaulting to unchecked.
        boolean checked = b.getBoolean("isOriginal", false);
        cbSize.setChecked(checked);


        tvSize = findViewById(R.id.tv_photo_size);
        flSize = findViewById(R.id.fl_photo_size);
        rlNumber = findViewById(R.id.rl_photo_number);
        btnBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        flSize.setOnClickListener(this);
        rlNumber.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);

        // updateView is empty here; it is a hook that runs once all views are bound and listeners
        // set.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photos.clear();

        current = 0;
        selectPhotos.clear();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // current is updated before updatePercent so later clicks act on the page that is now
        // shown.
        current = position;

        updatePercent(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The parameter current hides the field of the same name. With 10 photos, index 2 shows "3 /
     * 10". In preview mode the confirm count and size come from the whole selection; otherwise the
     * count is fixed at 1 and the size is that of the shown photo.
     */
    public void updatePercent(int current) {

        tvPercent.setText((current + 1) + " / " + photos.size());
        if (photos.get(current).getNumber() != 0) {
            tvNumber.setText("" + photos.get(current).getNumber());
            tvNumber.setSelected(true);
        } else {
            tvNumber.setText("");
            tvNumber.setSelected(false);
        }
        if (isPriview) {
            setPriviewSize();

        } else {
            sureView(1);
            PhotoModel model = photos.get(current);
            setPhotoSize(model.getImageSize());
        }
    }

    public void updateView() {

    }

    /**
     * Builds the confirm label as the confirm text followed by the count in parentheses, for
     * example "(3)" after the text.
     */
    public void sureView(int size) {


        tvSure.setText(getResources().getString(R.string.photoselector_sure) + "(" + size + ")");
    }

}
