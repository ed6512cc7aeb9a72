/*
 * Pages through full-size previews of a photo list and lets the user pick photos in a numbered
 * order, toggle an original-size option and send the choice back. A subclass fills photos,
 * currentIndex, selectedPhotos and hasResult after this onCreate has found the views, then calls
 * setupPager and updatePageInfo. Each photo's number is its place in the selection: 0 means
 * unselected, and selected photos hold 1..n with no gaps, at most 9. Confirming returns the
 * selection under "photos". Backing out while hasResult is set returns it under "numberList". Both
 * results also carry "isOriginal".
 */
package com.iflytek.sparkdoc.function.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;
import com.iflytek.sparkdoc.function.photo.views.PhotoPreview;

import java.util.ArrayList;

public class BasePhotoPreviewActivity extends BaseImplActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    public ImageView backButton;
    public ViewPager viewPager;
    public TextView indicator;
    public TextView sureButton;
    public TextView numberText;
    public FrameLayout sizeContainer;
    public TextView sizeText;
    public RelativeLayout numberContainer;
    public CheckBox originalCheck;
    public RelativeLayout bottomBar;
    /**
     * The photos being previewed; must be assigned before setupPager, updatePageInfo or onDestroy
     * run.
     */
    public ArrayList<PhotoModelVo> photos;
    /**
     * Index into photos of the visible page; number and size actions apply to this photo.
     */
    public int currentIndex;
    public ArrayList<PhotoModelVo> selectedPhotos = new ArrayList<>();
    public boolean cameraPosition;
    /**
     * True when the preview belongs to a selection flow. It decides whether leaving returns a
     * result, and whether the size text covers the whole selection or only the current photo.
     */
    public boolean hasResult;
    public TextView ocrButton;
    /**
     * Each page is a new PhotoPreview built with the application context and added to the pager.
     * Because instantiateItem returns the view itself as the page key, isViewFromObject compares
     * by identity and destroyItem can remove the key directly.
     */
    public final PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the adapter can be attached before photos are
            // assigned.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoPreview photoPreview = new PhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(photoPreview);
            photoPreview.showPhoto(photos.get(position));
            return photoPreview;
        }
    };

    /**
     * Returns the selection under "numberList" together with the original-size flag. It is used
     * when leaving by back, unlike confirmSelection's "photos" key, and it also finishes when the
     * selection is empty.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("numberList", selectedPhotos);
        bundle.putBoolean("isOriginal", originalCheck.isChecked());
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set first so that currentIndex falls within the page count when the pager
        // moves to it.
        viewPager.setCurrentItem(this.currentIndex);
    }

    @Override
    public void onBackPressed() {
        // In a selection flow, back keeps the current selection for the caller instead of
        // discarding it.
        if (hasResult) {
            returnResult();
            return;
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    //This method is called when the page is switched, and the parameter represents the current page
    @Override
    public void onPageSelected(int page) {
        // Keeps currentIndex in step with the visible page so the number badge and size text
        // follow it.
        currentIndex = page;
        updatePageInfo(currentIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon behaves exactly like the system back key.
            case R.id.iv_photo_back:
                if (hasResult) {
                    returnResult();
                    return;
                } else {
                    finish();
                }
                break;
            case R.id.tv_photo_sure:
                submit();
                break;
            // Tapping the size area toggles the original-size option. Switching it on while
            // nothing is selected also selects the current photo, so the option never comes back
            // with an empty selection.
            case R.id.fl_photo_size:
                if (originalCheck.isChecked()) {
                    originalCheck.setChecked(false);
                } else {
                    originalCheck.setChecked(true);
                    if (selectedPhotos.size() == 0) {
                        // The selection is empty here, so the current photo becomes number 1 and
                        // the badge and totals are updated the same way toggleSelection does.
                        photos.get(currentIndex).setNumber(1);
                        numberText.setText("1");
                        numberText.setSelected(true);
                        selectedPhotos.add(photos.get(currentIndex));
                        updateSelectionInfo();
                    }
                }
                break;
            case R.id.rl_photo_number:
                toggleSelection();
                break;
        }
    }
    /**
     * Toggles the current photo in the numbered selection. Deselecting closes the gap: with
     * numbers 1, 2 and 3, removing 2 turns 3 into 2 and sets the removed photo to 0. Selecting
     * assigns one more than the highest number in use: with 1 and 2 taken, the new photo gets 3.
     */
    public final void toggleSelection() {
        int selectedNumber = photos.get(currentIndex).getNumber();
        if (selectedNumber != 0) {
            numberText.setText("");
            numberText.setSelected(false);
            //Get the value of the image ordered number
            int number = photos.get(currentIndex).getNumber();
            //The greater than the image selected number to deduct 1
            for (int i = 0; i < photos.size(); i++) {
                int p_number = photos.get(i).getNumber();
                // Only numbers above the removed one shift down, which keeps the sequence 1..n
                // without gaps.
                if (p_number > number) {
                    photos.get(i).setNumber(p_number - 1);
                }
            }
            photos.get(currentIndex).setNumber(0);
            //Delete image information
            selectedPhotos.remove(photos.get(currentIndex));
            updateSelectionInfo();
            //Nothing selected any more: clear the original-size option
            if(selectedPhotos.isEmpty()){
                originalCheck.setChecked(false);
            }
        } else {
            // The cap of 9 is checked only when adding; deselecting is always allowed.
            if (selectedPhotos.size() >= 9) {
                showToast(R.string.photoselector_max_img_limit);
                return;
            }
            int number = 0;
            // Scans every photo for the highest number rather than counting selectedPhotos, so the
            // new number follows the existing ones.
            for (int i = 0; i < photos.size(); i++) {
                int p_number = photos.get(i).getNumber();
                if (p_number > number) {
                    number = p_number;
                }
            }
            photos.get(currentIndex).setNumber(number + 1);
            numberText.setText(number + 1 + "");
            numberText.setSelected(true);
            selectedPhotos.add(photos.get(currentIndex));
            updateSelectionInfo();
        }
    }

    /**
     * With an empty selection it shows a toast and stays open. Otherwise it returns the list under
     * "photos" with the original-size flag passed in.
     */
    public final void confirmSelection(boolean isOriginal) {
        if (selectedPhotos.isEmpty()) {
            showToast(R.string.photoselector_min_img_limit);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", selectedPhotos);
            bundle.putBoolean("isOriginal", isOriginal);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * totalSize is treated as bytes. Above 1 MB it shows megabytes, and otherwise kilobytes, both
     * with two decimals. For example, 1572864 shows 1.50M, 524288 shows 512.00KB, and exactly
     * 1048576 shows 1024.00KB because the test is strictly greater than 1. Zero shows only the
     * label. String.format uses the default locale, so the decimal separator may vary.
     */
    public final void updateSizeText(float totalSize) {
        if (totalSize > 0) {
            float mbSize = totalSize / (1024 * 1024);
            if (mbSize > 1) {
                String photoOriginal = getResources().getString(R.string.photoselector_original_photo) + "(" + getResources().getString(R.string.photoselector_original_photo_all) + String.format("%.2f", mbSize) + "M)";
                sizeText.setText(photoOriginal);
            } else {
                String photoOriginal = getResources().getString(R.string.photoselector_original_photo) + "(" + getResources().getString(R.string.photoselector_original_photo_all) + String.format("%.2f", totalSize / 1024) + "KB)";
                sizeText.setText(photoOriginal);
            }
        } else {
            sizeText.setText(getResources().getString(R.string.photoselector_original_photo));
        }
    }

    /**
     * Refreshes the confirm button's count and the size text from the current selection by summing
     * each selected photo's image size.
     */
    public final void updateSelectionInfo() {
        updateSureText(selectedPhotos.size());
        float totalSize = 0;
        for (int i = 0; i < selectedPhotos.size(); i++) {
            PhotoModelVo model = selectedPhotos.get(i);
            totalSize += model.getImageSize();
        }
        updateSizeText(totalSize);
    }

    public void submit() {
        confirmSelection(originalCheck.isChecked());
    }


    /**
     * R.string.photoselector_sure is a format string that takes the count; the lint suppression
     * covers its argument check.
     */
    @SuppressLint("StringFormatMatches")
    public void updateSureText(int number) {
        String sure = getString(R.string.photoselector_sure);
        sureButton.setText(String.format(sure, number));
    }

    /**
     * The indicator is one-based: page index 2 of 10 shows "3 / 10". The badge shows the photo's
     * selection number, or is cleared when the number is 0.
     */
    public void updatePageInfo(int position) {
        indicator.setText(position + 1 + " / " + photos.size());
        int selectedNumber = photos.get(position).getNumber();
        if (selectedNumber != 0) {
            numberText.setText("" + photos.get(position).getNumber());
            numberText.setSelected(true);
        } else {
            numberText.setText("");
            numberText.setSelected(false);
        }
        if (hasResult) {
            updateSelectionInfo();
        } else {
            // Outside a selection flow, the button always shows a count of 1 and the size shown is
            // the current photo's own size.
            updateSureText(1);
            updateSizeText((float) photos.get(position).getImageSize());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        backButton = this.findViewById(R.id.iv_photo_back);
        indicator = this.findViewById(R.id.tv_photo_indicator);
        numberText = this.findViewById(R.id.tv_percent_number);
        sureButton = this.findViewById(R.id.tv_photo_sure);
        ocrButton = this.findViewById(R.id.tv_preview_ocr);
        ocrButton.setOnClickListener(this);
        viewPager = this.findViewById(R.id.vp_base_app);
        bottomBar = this.findViewById(R.id.rl_photo_bottom);
        originalCheck = this.findViewById(R.id.cb_photo_size);
        // The intent must carry extras, because they are dereferenced directly to read the
        // starting original-size flag.
        Boolean isOriginal = getIntent().getExtras().getBoolean("isOriginal", false);
        originalCheck.setChecked(isOriginal);
        sizeText = this.findViewById(R.id.tv_photo_size);
        sizeContainer = this.findViewById(R.id.fl_photo_size);
        numberContainer = this.findViewById(R.id.rl_photo_number);

        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        sizeContainer.setOnClickListener(this);
        numberContainer.setOnClickListener(this);
        // The pager reports page changes to onPageSelected, which keeps currentIndex current.
        viewPager.setOnPageChangeListener(this);

        onViewsInitialized();
    }

    /**
     * Hook run at the end of onCreate, once every view is found and its listener attached; it is
     * empty here.
     */
    public void onViewsInitialized() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both lists are cleared in place, so photos must have been assigned by the time the
        // activity is destroyed.
        photos.clear();
        currentIndex = 0;
        selectedPhotos.clear();
    }
}
