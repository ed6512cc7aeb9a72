/*
 * Holds the ImageView that ToolItemAdapter creates as each row's whole item view, so binding needs
 * no view lookups.
 */
package zentetro;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ToolItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;

    public ToolItemViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

}
