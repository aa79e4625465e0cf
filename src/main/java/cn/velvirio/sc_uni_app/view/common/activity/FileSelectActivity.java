/*
 * Lets the user pick up to LIMIT_COUNT files from one of two sources, a default message folder or
 * a root on external storage, and returns their absolute paths to the caller. initView fills a
 * FileSelectListAdapter, and taps either open a folder or toggle a file's selection. The adapter
 * reports each toggle back through onToggleSelectFile, which refreshes the count and total size.
 * currentDir and isMessageDir are the shared navigation state: selectDir2Show resets them, item
 * taps move deeper, and backToParent climbs until it reaches the active source root.
 * onConfirmClick packs the adapter's selected paths into the result intent.
 */
package cn.velvirio.sc_uni_app.view.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.common.adapter.FileSelectListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

import velvirio.cn.message.utils.MediaFileUtils;

public class FileSelectActivity extends BaseActivity implements FileSelectListAdapter.FileSelectListener {

    private static final String TAG = FileSelectActivity.class.getCanonicalName();

    /**
     * 最多只能选取10个文件
     */
    public static final int LIMIT_COUNT = 10;

    /**
     * 通过返回文件的绝对路径存放到intent中
     * key -> EXTRA_RESULT_FILE_PATHS
     * value -> String数组
     */
    public static final String EXTRA_RESULT_FILE_PATHS = FileSelectActivity.class.getCanonicalName()+".extra_result_file_paths";

    protected TextView tvConfirm;

    protected ListView listView;

    protected View vCover;

    protected LinearLayout llSelectDir;

    protected TextView tvSelectDir;

    protected TextView tvSelectedLength;


    /**
     * message 目录，默认的打开目录
     */
    private File messageDir;

    /**
     * 选择,手机的根目录
     */
    private File phoneRootDir;

    /**
     * 点击文件夹中的文件夹之后，会记录到该变量
     */
    private File currentDir;

    private FileSelectListAdapter listAdapter;

    /**
     * 默认使用，我们的文件夹
     */
    private boolean isMessageDir = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_select;
    }

    private void initBindView(){
        tvConfirm = findViewById(R.id.tv_confirm);
        listView = findViewById(R.id.listView);
        vCover = findViewById(R.id.v_cover);
        llSelectDir = findViewById(R.id.ll_select_dir);
        tvSelectDir = findViewById(R.id.tv_select_dir);
        tvSelectedLength = findViewById(R.id.tv_selected_length);
    }

    @Override
    public void initView() {
        initBindView();
        // From Android 10 on, the app-specific external files directory is the phone root; earlier
        // versions use the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            phoneRootDir = context.getExternalFilesDir("");
        } else {
            //noinspection deprecation
            phoneRootDir = Environment.getExternalStorageDirectory();
        }
        messageDir = MediaFileUtils.getDownloadFileDir(context);
        // Browsing starts in the message folder, which matches the initial value of isMessageDir.
        currentDir = messageDir;


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long selectedLength) {
                File file = listAdapter.getItem(i);
                // In message mode SelectFilter hides folders, so this branch only runs while
                // browsing the phone root.
                if(file.isDirectory()){//点击的是文件夹就展示下面的内容

                        currentDir = file;
                        File[] list = currentDir.listFiles(new SelectFilter(isMessageDir));
                        // listFiles returns null when the folder cannot be read, so the adapter is
                        // given null instead of an empty list.
                        listAdapter.setItems(list==null?null:Arrays.asList(list));

                }else{//点击的是文件， 切换文件状态
                    // Toggling is left to the adapter, which was built with LIMIT_COUNT and
                    // reports back through onToggleSelectFile.
                    listAdapter.togglePositionSelected(i);
                }
            }
        });

        File[] list = messageDir.listFiles(new SelectFilter(isMessageDir));

        listAdapter = new FileSelectListAdapter(context, list==null?null:Arrays.asList(list), LIMIT_COUNT);
        // Registering this activity means onToggleSelectFile runs whenever the selection changes.
        listAdapter.setFileSelectListener(this);
        listView.setAdapter(listAdapter);
    }


    @Override
    public void onBack(View view) {
        // Back first climbs one folder level, and only at the source root does it fall through and
        // close the screen.
        if(backToParent()){ //返回到父文件夹
            return;
        }
        super.onBack(view);
    }

    @Override
    public void onBackPressed() {
        if(backToParent()){ //返回到父文件夹
            return;
        }
        super.onBackPressed();
    }

    /**
     * 返回到父文件夹，如果不能就不返回了
     */
    private boolean backToParent(){
        //是否可以返回上一级目录
        boolean inMessageDir = isMessageDir && currentDir.getAbsolutePath().contains(messageDir.getAbsolutePath()) && !currentDir.getAbsolutePath().equals(messageDir.getAbsolutePath());
        boolean inPhoneDir = !isMessageDir && currentDir.getAbsolutePath().contains(phoneRootDir.getAbsolutePath()) && !currentDir.getAbsolutePath().equals(phoneRootDir.getAbsolutePath());

        if(inMessageDir || inPhoneDir){//回到父文件夹
            currentDir = currentDir.getParentFile();
            File[] list = currentDir.listFiles(new SelectFilter(isMessageDir));
            listAdapter.setItems(list==null?null:Arrays.asList(list));
        }

        // true means the back event was consumed by moving up a folder.
        return inMessageDir||inPhoneDir;
    }


    /**
     * 点击确定，把文件的绝对路径放回去
     */
    public void onConfirmClick(View view) {
        // Paths come from the adapter's selection across every folder visited, not only the one
        // currently shown.
        String[] paths = listAdapter.getSelectedFilePaths().toArray(new String[1]);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_FILE_PATHS, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 点击遮盖处
     */
    public void onClickCover(View view) {
        hideSelectDirLayout();
    }

    /**
     * 点击选择我们的文件
     */
    public void onClickFiles(View view) {
        selectDir2Show(true);
        hideSelectDirLayout();
    }

    /**
     * 点击选择手机中内容
     */
    public void onClickPhone(View view) {
        selectDir2Show(false);
        hideSelectDirLayout();
    }

    /**
     * 点击选择文件夹, 用于切换显示文件夹来源。  是否显示我们的文件夹
     */
    public void onClickDir(View view) {
        //显示选择文件夹的页面
        showSelectDirLayout();
    }

    /**
     * FileSelectListener
     * 通知，更新UI
     */
    @Override
    public void onToggleSelectFile() {
        // Runs after each toggle. For example, with 3 files selected the button reads the
        // formatted count with 3 and 10 and is enabled. With 0 it is disabled and the size text is
        // cleared.
        List<String> selectFiles = listAdapter.getSelectedFilePaths();

        tvConfirm.setText(getString(R.string.file_select_send_count, selectFiles.size(), LIMIT_COUNT));
        tvConfirm.setEnabled(selectFiles.size()>0);

        long totalLength = 0;
        for (String path : selectFiles) {
            // File.length gives each file's size in bytes, and the total is formatted by
            // FileUtils.getSizeByLength.
            totalLength += new File(path).length();
        }
        tvSelectedLength.setText(selectFiles.size()>0?FileUtils.getSizeByLength(totalLength):"");

    }



    /**
     * 显示选择文件夹的页面
     */
    private void showSelectDirLayout(){
        final Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_show);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vCover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vCover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The cover is made visible before the fade starts, so it is drawn from the first
        // animation frame.
        vCover.setVisibility(View.VISIBLE);
        vCover.startAnimation(alphaAnim);


        final Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llSelectDir.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llSelectDir.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The panel is likewise shown before the slide-in, so it is visible throughout the
        // animation.
        llSelectDir.setVisibility(View.VISIBLE);
        llSelectDir.startAnimation(slideAnim);
    }

    /**
     * 隐藏选择文件夹的页面
     */
    private void hideSelectDirLayout(){
        final Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_hide);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vCover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cover is set to GONE only when the fade ends, so it stays drawn while fading
                // out.
                vCover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vCover.startAnimation(alphaAnim);


        final Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llSelectDir.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is removed only after it has slid out, so the exit animation is
                // visible.
                llSelectDir.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llSelectDir.startAnimation(slideAnim);
    }



    /**
     * 切换要显示的目录，并展示其中的内容
     */
    private void selectDir2Show(boolean isMessageDir){
        this.isMessageDir = isMessageDir;

        File dir = isMessageDir?messageDir:phoneRootDir;

        tvSelectDir.setText(isMessageDir?R.string.file_select_dir_message_files:R.string.file_select_dir_phone);
        // Resetting currentDir to the new root means back navigation is bounded by the newly
        // chosen source.
        currentDir = dir;
        File[] list = dir.listFiles(new SelectFilter(isMessageDir));
        listAdapter.setItems(list==null?null:Arrays.asList(list));
    }




    /**
     * 用于过滤 isMessageDir为true时只展示不是隐藏的文件（不含文件夹）
     *         isMessageDir为false时展示不是隐藏的文件和文件夹
     */
    private class SelectFilter implements FileFilter {

        private boolean isMessageDir;

        SelectFilter(boolean isMessageDir){
            this.isMessageDir = isMessageDir;
        }

        @Override
        public boolean accept(File file) {
            return !file.isHidden() && (!isMessageDir || !file.isDirectory());
        }
    }
}
