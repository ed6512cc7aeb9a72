/*
 * Shows a list of head photos, each with a selected state. onBindViewHolder loads the photo, marks
 * the container selected and shows or hides the check mark from the item's isChecked flag, then
 * attaches a delayed click listener. A click on an unselected photo clears every other selection,
 * selects this one, rebinds the whole list and reports the choice to itemSelectListener, so at
 * most one photo stays checked after a click.
 */
package app.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.DelayedClickListener;
import app.util.StringUtils;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;

public final class UserHeadPhotoAdapter extends BaseRecyclerAdapter<UserHeadPhoto, RecyclerView.ViewHolder> {
   @Override
   public String getAdapterName() {
      return "UserHeadPhotoAdapter";
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The item at this position is cast to UserHeadPhoto and the holder to HeadPhotoViewHolder,
      // the only holder type onCreateViewHolder makes.
      Object item = this.getData().get(position);
      UserHeadPhoto userHeadPhoto = (UserHeadPhoto)item;
      UserHeadPhotoAdapter.HeadPhotoViewHolder viewHolder = (UserHeadPhotoAdapter.HeadPhotoViewHolder)holder;
      // A new listener is made on every bind and captures this item and position, replacing the
      // one from the holder's previous bind.
      viewHolder.getHeadImage().setOnClickListener(DelayedClickListener.FACTORY.create((view) -> {
         onHeadPhotoClick(userHeadPhoto, this, position, view);
      }));
      viewHolder.loadHeadPhoto(userHeadPhoto.headPhotoUrl);
      viewHolder.getContainer().setSelected(userHeadPhoto.isChecked);
      // 0 is View.VISIBLE and 8 is View.GONE, so the check mark takes no space when the photo is
      // not selected.
      viewHolder.getCheckView().setVisibility(userHeadPhoto.isChecked ? 0 : 8);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mine_head_photo_view, parent, false);
      return new UserHeadPhotoAdapter.HeadPhotoViewHolder(view);
   }

   /**
    * Clears isChecked on every non-null item but does not notify the adapter; the caller must
    * refresh the list.
    */
   public final void clearChecked() {
      int size = this.getData().size();

      for(int i = 0; i < size; ++i) {
         UserHeadPhoto photo = this.getData().get(i);
         if (photo != null && photo.isChecked) {
            UserHeadPhoto checkedPhoto = this.getData().get(i);
            if (checkedPhoto != null) {
               checkedPhoto.isChecked = false;
            }
         }
      }

   }

   // Only one photo can be selected; clicking the selected one does nothing.
   public static final void onHeadPhotoClick(UserHeadPhoto userHeadPhoto, UserHeadPhotoAdapter adapter, int position, View view) {
      // Since isChecked was false, the toggle sets it to true. notifyDataSetChanged then rebinds
      // every row, so the previous check mark disappears and this one shows.
      if (!userHeadPhoto.isChecked) {
         adapter.clearChecked();
         userHeadPhoto.isChecked = !userHeadPhoto.isChecked;
         adapter.notifyDataSetChanged();
         BaseRecyclerAdapter.OnItemSelectListener<UserHeadPhoto> listener = adapter.itemSelectListener;
         if (listener != null) {
            // The position passed is the one captured when the row was bound.
            listener.onItemSelect(userHeadPhoto, position);
         }
      }

   }

   public static final class HeadPhotoViewHolder extends RecyclerView.ViewHolder {
      public LinearLayout container;
      public View checkView;
      public ImageView headImage;

      public HeadPhotoViewHolder(View view) {
         super(view);
         View found = view.findViewById(R.id.ll_head_photo);
         this.container = (LinearLayout)found;
         found = view.findViewById(R.id.iv_head_photo_check);
         this.checkView = found;
         found = view.findViewById(R.id.iv_head_photo);
         this.headImage = (ImageView)found;
      }

      public final ImageView getHeadImage() {
         return this.headImage;
      }

      public final LinearLayout getContainer() {
         return this.container;
      }

      public final View getCheckView() {
         return this.checkView;
      }

      /**
       * An empty or null URL skips loading and leaves the image as it is. A failed load shows
       * ic_user_default.
       */
      public final void loadHeadPhoto(String url) {
         if (StringUtils.isNotEmpty(url)) {
            Glide.with(headImage).load(url).error(R.drawable.ic_user_default).into(headImage);
         }

      }
   }
}
