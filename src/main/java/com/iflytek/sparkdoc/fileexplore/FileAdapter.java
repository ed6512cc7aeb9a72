/*
 * Lists the folders and files of one directory in a RecyclerView and lets the user select at most
 * one file. Folder taps are forwarded to the listener with a null selection. File taps toggle the
 * selected position and redraw the whole list. Replacing the data resets the selection, because it
 * is stored as an adapter position.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.FileExplorerUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * An empty list lets getItemCount return 0 before any data is set.
     */
    public List<File> mDatas = Collections.emptyList();
    /**
     * Adapter position of the selected file, or -1 for none. It is only meaningful for the current
     * list.
     */
    public int mSelected = -1;
    public OnItemClickListener onItemClickListener;

    public FileAdapter() {
    }

    public FileAdapter(List<File> datas) {
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 刷新数据,选择的文件清空
     */
    public void setDatas(List<File> mDatas) {
        this.mDatas = mDatas;
        this.mSelected = -1;
        // A full refresh, since every row and the selection may change.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final File file = mDatas.get(position);
        // Each row layout holds both a folder view and a file view. One is shown and the other
        // hidden.
        if (file.isDirectory()) {
            holder.showFolder();
            holder.tvFolderName.setText(file.getName());
        } else {
            holder.showFile(file);
            holder.tvFileName.setText(file.getName());
            // Set on every bind because recycled holders keep the state of the row they showed
            // before.
            if(position==mSelected){
                holder.ivSelect.setSelected(true);
            }else{
                holder.ivSelect.setSelected(false);
            }
        }
        // A new listener is set per bind, capturing this row's file and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(file.isDirectory()){
                    if(onItemClickListener!=null){
                        onItemClickListener.onFolderItemClick(mDatas.get(position));
                        // Tells the listener no file is selected after a folder tap. mSelected
                        // itself is only reset by setDatas.
                        onItemClickListener.onFileSelected(null);
                    }
                }else {
                    // Toggles the selection. With mSelected 2, tapping row 2 gives -1 and tapping
                    // row 5 gives 5.
                    mSelected = mSelected==position?-1:position;
                    // Redraws all rows so that the previously selected row loses its mark too.
                    notifyDataSetChanged();
                    if(onItemClickListener!=null){
                        // Passes the file only when the tap left it selected.
                        onItemClickListener.onFileSelected(mSelected!=-1?file:null);
                    }
                }
            }
        });
    }


    /**
     * 上层回调
     */
    public interface OnItemClickListener {
        void onFolderItemClick(File file);
        void onFileSelected(File file);
    }

    @Override
    public FileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_explorer, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivFolderHead;
        public TextView tvFolderName;
        public ImageView ivFileHead;
        public TextView tvFileName;

        public ImageView ivSelect;
        public View vFile;
        public View vFolder;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivFolderHead =  itemView.findViewById(R.id.iv_folder);
            tvFolderName =  itemView.findViewById(R.id.tv_folder);
            ivFileHead =  itemView.findViewById(R.id.iv_file);
            tvFileName =  itemView.findViewById(R.id.tv_file);
            vFile =  itemView.findViewById(R.id.view_file);
            vFolder =  itemView.findViewById(R.id.view_folder);
            ivSelect =  itemView.findViewById(R.id.iv_select);
        }

        public void showFile(File f){
            vFolder.setVisibility(View.GONE);
            vFile.setVisibility(View.VISIBLE);
            if(f!=null){
                // The icon is chosen from the file's extension.
                String extension = Utils.getExtension(f.getPath());
                ivFileHead.setImageResource(FileExplorerUtils.getFileIcon(extension));
            }

        }

        public void showFolder(){
            vFolder.setVisibility(View.VISIBLE);
            vFile.setVisibility(View.GONE);
        }
    }

}
