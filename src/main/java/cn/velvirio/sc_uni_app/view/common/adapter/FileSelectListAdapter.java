/*
 * Lists a folder's files and subfolders and lets the user tick files, within a maximum count and a
 * maximum size. Directory rows show how many visible children they have and no tick box. File rows
 * show a type icon, size, modification date and a tick box whose click goes through
 * togglePositionSelected. Selection is kept as a set of absolute paths, so it survives sorting and
 * row recycling. Every accepted toggle notifies the optional listener and then redraws the list.
 */
package cn.velvirio.sc_uni_app.view.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 文件选择适配器
 */
public class FileSelectListAdapter extends CommonListViewAdapter<File, FileSelectListAdapter.ViewHolder> {
    
    /** 最大50M */
    public static final long MAX_FILE_LENGTH = 1024 * 1024 * 100 / 2;
    
    /** 最大选择数量 */
    private int limitCount;
    
    /** 已选择的文件集合 */
    private HashSet<String> selectedFilePaths = new HashSet<>();
    
    /**
     * Optional; when null, toggles only redraw the list.
     */
    private FileSelectListener fileSelectListener;
    
    public FileSelectListAdapter(Context context, List<File> files, int limitCount) {
        super(context, R.layout.item_list_file_select, files);
        this.limitCount = limitCount;
    }
    
    /**
     * 点击切换选中状态
     */
    public void togglePositionSelected(int position) {
        File file = getItem(position);
        // File.length() gives 0 both for empty files and for files that are missing or unreadable,
        // so all of these are refused here.
        if (file.length() == 0) {
            // 文件大小为空，吐丝
            ToastUtil.showToast(context, R.string.file_select_toast_length_empty);
            return;
        } else if (file.length() > MAX_FILE_LENGTH) {
            // 提示超出大小限制
            ToastUtil.showToast(context, R.string.file_select_video_out_of_limit);
            return;
        }
        final String path = file.getAbsolutePath();
        // Removing a file is never limited. Adding one is refused once the set already holds
        // limitCount paths: with a limit of 3, the fourth add shows the toast with 3 and leaves
        // the set as it was.
        if (selectedFilePaths.contains(path)) {
            // 移除
            selectedFilePaths.remove(path);
        } else {
            // 大于限制数，提示
            if (selectedFilePaths.size() >= limitCount) {
                ToastUtil.showToast(context, context.getString(R.string.file_select_toast_limit, limitCount));
                return;
            }
            // 加入
            selectedFilePaths.add(path);
        }
        // Reached only after the set has actually changed, because every rejected case returns
        // early.
        if (fileSelectListener != null) {
            fileSelectListener.onToggleSelectFile();
        }
        // 更新
        notifyDataSetChanged();
    }
    
    /**
     * 获取已选择的文件路径
     */
    public List<String> getSelectedFilePaths() {
        // Built from a HashSet, so the order of paths has nothing to do with the order in which
        // they were picked.
        return new ArrayList<>(selectedFilePaths);
    }
    
    @Override
    protected ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }
    
    @Override
    protected void bindView(Context context, ViewHolder holder, final int position, File item) {
        // Directory rows hide the tick box, so a folder can never be selected from this list.
        if (item.isDirectory()) {
            holder.imgvSelected.setVisibility(View.GONE);
            holder.vDivider.setVisibility(View.GONE);
            // 文件夹
            holder.imgvFileType.setImageResource(R.drawable.icon_file_type_directory);
            holder.tvFileName.setText(item.getName());
            // 文件夹下的子文件个数，无法读取的文件夹按0个处理
            File[] children = item.listFiles(new HiddenFilter());
            // listFiles returns null when the folder cannot be read, so such folders are shown as
            // having 0 children.
            int length = children == null ? 0 : children.length;
            holder.tvFileLength.setText(context.getString(R.string.file_select_dir_children_count, length));
            // Cleared explicitly because a recycled row may still show a file's date.
            holder.tvFileLastModified.setText("");
        } else {
            // Restored on every bind because a recycled row may have been hidden by the directory
            // branch.
            holder.imgvSelected.setVisibility(View.VISIBLE);
            holder.vDivider.setVisibility(View.VISIBLE);
            holder.imgvFileType.setImageResource(convertFileName(item.getName()));
            holder.tvFileName.setText(item.getName());
            // 文件的显示大小处理
            holder.tvFileLength.setText(FileUtils.getFileSize(item));
            // 最后一次修改时间
            holder.tvFileLastModified.setText(DateUtils.convertDateString(new Date(item.lastModified())));
            
            // 更改选中状态
            holder.imgvSelected.setSelected(selectedFilePaths.contains(item.getAbsolutePath()));
            // A new listener is set on each bind so that it captures the current position; a
            // recycled row therefore toggles the item it now shows.
            holder.imgvSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 修改选中
                    togglePositionSelected(position);
                }
            });
        }
    }
    
    /**
     * 根据文件名得到对应的文件类型图片
     * 
     * @return int 图片资源id
     */
    private int convertFileName(String fileName) {
        // The checks run in order and the first match wins; any name matching none of them gets
        // the unknown icon.
        if (FileUtils.isWordFile(fileName)) {
            // Word类型
            return R.drawable.icon_file_type_word;
        } else if (FileUtils.isExcelFile(fileName)) {
            // Excel类型
            return R.drawable.icon_file_type_excel;
        } else if (FileUtils.isPptFile(fileName)) {
            // PPT类型
            return R.drawable.icon_file_type_ppt;
        } else if (FileUtils.isPdfFile(fileName)) {
            // PDF类型
            return R.drawable.icon_file_type_pdf;
        } else {
            // 未知类型
            return R.drawable.icon_file_type_unknown;
        }
    }
    
    public void setFileSelectListener(FileSelectListener listener) {
        this.fileSelectListener = listener;
    }
    
    public interface FileSelectListener {
        void onToggleSelectFile();
    }
    
    /**
     * 过滤隐藏文件
     */
    private static class HiddenFilter implements FileFilter {
        
        @Override
        public boolean accept(File pathname) {
            // Hidden entries are left out, so the child count shown for a folder excludes them.
            return !pathname.isHidden();
        }
    }
    
    /**
     * ViewHolder
     */
    protected static class ViewHolder extends CommonListViewHolder {
        
        /** 文件缩略图 */
        private ImageView imgvFileType;
        
        /** 是否选中 */
        private ImageView imgvSelected;
        
        /** 分割 */
        private View vDivider;
        
        /** 文件名 */
        private TextView tvFileName;
        
        /** 文件大小 */
        private TextView tvFileLength;
        
        /** 最后修改时间 */
        private TextView tvFileLastModified;
        
        /**
         * Each view is looked up once per inflated row and then reused through the tag set in
         * getView.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgvFileType = itemView.findViewById(R.id.imgv_file_type);
            imgvSelected = itemView.findViewById(R.id.imgv_selected);
            vDivider = itemView.findViewById(R.id.divider);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileLength = itemView.findViewById(R.id.tv_file_length);
            tvFileLastModified = itemView.findViewById(R.id.tv_file_last_modified);
        }
    }
}
