/*
 * Binds a four-per-row grid of photo thumbnails with an optional camera cell at position 0 and
 * numbered, tap-ordered selection. The selection lives on each PhotoModel as a number: 0 means
 * unselected, and 1..n is the tap order. Adding takes the current maximum plus one, capped by
 * maxCount, and removing shifts every higher number down by one. A tap on the cell body updates
 * these numbers and reports to onPhotoItemCheckedListener. A tap on the image asks
 * onItemClickListener to preview, and the camera cell calls onCameraItemClickListener. With the
 * camera shown, grid position p displays model index p - 1.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.MBaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import com.iflytek.sparkdoc.utils.MaterialUtil;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

/**
 * 选择图片数据适配器
 */
public class PhotoSelectorsAdapter extends MBaseAdapter<PhotoModel> implements View.OnClickListener {
    private static final String TAG = PhotoSelectorsAdapter.class.getSimpleName();

    private onPhotoItemCheckedListener listener;
    private onItemClickListener mCallback;
    private onCameraItemClickListener mCameraListener;
    private boolean isShowCamera;
    /**
     * View types must lie in [0, getViewTypeCount()). Without the camera, the count is 1 and only
     * type 0 is used.
     */
    private final int FIRST_TYPE = 0;
    private final int CAMERA_TYPE = 1;

    private int screenWidth;
    /**
     * Defaults to 9 and is read on every add tap, so setMaxCount affects the next tap and leaves
     * existing numbers alone.
     */
    private int maxCount = 9;

    private PhotoSelectorsAdapter(Context context, ArrayList<PhotoModel> models, boolean isShowCamera) {
        super(context, models, isShowCamera);
    }

    /**
     * 构造图片列表数据项
     *
     * @param context       上下文对象
     * @param screenWidth   屏幕宽度
     * @param listener      选择图片状态改变回掉
     * @param mCallback     图片点击进入预览回调
     */
    public PhotoSelectorsAdapter(Context context, ArrayList<PhotoModel> models,
                                 int screenWidth, onPhotoItemCheckedListener listener,
                                 onItemClickListener mCallback, View.OnClickListener pMaxOnClickListener,
                                 onCameraItemClickListener mCameraListener, boolean isShowCamera) {
        // isShowCamera is fixed here, so the grid layout changes only when a new adapter is built.
        this(context, models, isShowCamera);
        this.listener = listener;
        this.mCallback = mCallback;
        this.mCameraListener = mCameraListener;
        this.isShowCamera = isShowCamera;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getViewTypeCount() {
        return this.isShowCamera ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 can be the camera cell, and only when the camera is shown.
        if (getViewTypeCount() == 2 && position == 0) {
            return CAMERA_TYPE;
        }
        return FIRST_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int type = getItemViewType(position);
        if (type == CAMERA_TYPE) {  // 显示拍摄按钮的item项
            final CameraHolder holder;
            // GridView recycles views per view type, so a non-null convertView here is a camera
            // view carrying a CameraHolder tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_camera, null);
                holder = new CameraHolder();
                holder.ivCamera = (ImageView) view.findViewById(R.id.iv_layout_camera);

                //重新设置宽度和高度，四张一行
                android.view.ViewGroup.LayoutParams layoutParams = holder.ivCamera.getLayoutParams();
                // Height is a quarter of the screen width, for example 1080 / 4 = 270 px, and the
                // width fills the column.
                layoutParams.height = screenWidth / 4;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.ivCamera.setLayoutParams(layoutParams);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CameraHolder) view.getTag();
            }
            //根据position设置相机item的大小和视图，只支持第一个为显示相机item
            setCameraImage(position, holder.ivCamera);
            // The adapter itself handles the click and checks the view id in onClick.
            holder.ivCamera.setOnClickListener(this);

        } else if (type == FIRST_TYPE) { // 显示拍摄之外的图片item项
            final photoHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_photoitem, null);
                holder = new photoHolder();
                holder.ivPhoto = (ImageView) view.findViewById(R.id.iv_photo_lpsi);
                holder.tvPhoto = (TextView) view.findViewById(R.id.tv_photo_lpsi);
                holder.rlPhoto = (RelativeLayout) view.findViewById(R.id.rl_photo_lpsi);

                //重新设置宽度和高度，四张一行
                android.view.ViewGroup.LayoutParams layoutParams = holder.ivPhoto.getLayoutParams();
                layoutParams.height = screenWidth / 4;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.ivPhoto.setLayoutParams(layoutParams);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (photoHolder) view.getTag();
            }

            // Skips the camera cell: grid position 5 binds model index 4.
            if (this.isShowCamera) {//从第二个位置开始加载图像，目的是留给相机item视图的显示
                setImageDrawable(models.get(position - 1), holder);
                initEvent(holder, position - 1, models.get(position - 1));
                setNumberText(position - 1, holder);
            } else {//从第0个位置开始加载图像item布局
                setImageDrawable(models.get(position), holder);
                initEvent(holder, position, models.get(position));
                setNumberText(position, holder);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_layout_camera) { //照相机item单击
            if (mCameraListener != null) {
                mCameraListener.onCameraItemClick();
            }
        }
    }

    public class CameraHolder {
        public ImageView ivCamera;
    }

    public interface onItemClickListener {
        void onItemClick(int position, ArrayList<PhotoModel> models);
    }

    public interface onPhotoItemCheckedListener {
        void onCheckedChanged(PhotoModel photoModel, TextView photoCheckTv, boolean isChecked, int currentNumber);
    }

    public interface onCameraItemClickListener {
        void onCameraItemClick();
    }

    /**
     * Only position 0 gets the camera icon, with padding given in raw pixels.
     */
    public void setCameraImage(int position, ImageView cameraView) {
        if (position == 0) {
            cameraView.setPadding(24, 22, 24, 22);
            cameraView.setImageResource(R.drawable.ic_camera);
        }
    }

    public void setImageDrawable(PhotoModel photoModel, photoHolder holder) {
        holder.tvPhoto.setVisibility(View.VISIBLE);
        RequestOptions mOption = new RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.img_loading).error(R.drawable.img_load_failure);
        // Decodes the file center-cropped with loading and failure placeholders. thumbnail(0.5f)
        // shows a half-size load first.
        Glide.with(context).load(new File(photoModel.getOriginalPath())).apply(mOption).thumbnail(0.5f).into(holder.ivPhoto);
    }

    /**
     * Called on every bind, so fresh listeners capture the model index and model for the cell's
     * current content.
     */
    private void initEvent(final photoHolder holder, final int position, final PhotoModel model) {
        holder.rlPhoto.setOnClickListener(new View.OnClickListener() {  //图片选择单击监听事件
            // Field kept on this listener instance; it is reset only when a photo is added or
            // removed, and a tap at the limit returns before it is reported.
            public boolean isChecked = true;

            @Override
            public void onClick(View v) {
                // A new number is one above the current maximum. For example, with {1, 3, 2} the
                // next photo gets 4. When the maximum already equals maxCount, a dialog is shown
                // instead and nothing changes.
                if (models.get(position).getNumber() == 0) { // 添加图片
                    int selectedLength = 0;
                    for (int selectIndex = 0; selectIndex < models.size(); selectIndex++) {
                        int number = models.get(selectIndex).getNumber();
                        if (number > selectedLength) {
                            selectedLength = number;
                        }
                    }
                    if (selectedLength < maxCount) {    /*选中数量不能超过maxCount*/
                        models.get(position).setNumber(selectedLength + 1);
                        isChecked = true;
                    } else {
                        MaterialUtil.createMaterialDialogBuilder(context)
                                .content("不能选择超过" + maxCount + "张图片")
                                .positiveText("确定")
                                .show();
                        return;
                    }
                } else { // 取消图片
                    // Keeps numbers contiguous. Removing B from A=1, B=2, C=3 makes C 2 and B 0.
                    int deletePosition = models.get(position).getNumber();
                    for (int index = 0; index < models.size(); index++) {
                        int itemNumber = models.get(index).getNumber();
                        if (itemNumber > deletePosition) {
                            models.get(index).setNumber(itemNumber - 1);
                        }
                    }
                    models.get(position).setNumber(0);
                    isChecked = false;
                }
                // The listener receives the model index, not the grid position.
                listener.onCheckedChanged(model, holder.tvPhoto, isChecked, position);
                model.setChecked(isChecked);
                // Every cell is redrawn, because removing one photo can change the numbers on
                // other cells.
                notifyDataSetChanged();
            }
        });
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {   //图片单击监听事件，进入图片预览界面
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick(position, models);
                }
            }
        });
    }

    //没有选中的图片默认条目不添加该属性
    private void setNumberText(int position, photoHolder holder) {
        // Selected cells are darkened with a gray multiply filter and show their number.
        // Unselected cells clear both, which matters because cells are reused.
        if (models.get(position).getNumber() != 0) {
            setDrawingable(holder);

            holder.ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            holder.tvPhoto.setSelected(true);
            holder.tvPhoto.setText("" + models.get(position).getNumber());
        } else {
            holder.ivPhoto.clearColorFilter();
            holder.tvPhoto.setSelected(false);
            holder.tvPhoto.setText("");
        }
    }

    private void setDrawingable(photoHolder holder) {
        holder.ivPhoto.setDrawingCacheEnabled(true);
        holder.ivPhoto.buildDrawingCache();
    }

    /**
     * Set to 1 by the activity when started from "sheet".
     */
    public void setMaxCount(int value) {
        this.maxCount = value;
    }


    public class photoHolder {
        public ImageView ivPhoto;
        public TextView tvPhoto;
        public RelativeLayout rlPhoto;

    }

}
