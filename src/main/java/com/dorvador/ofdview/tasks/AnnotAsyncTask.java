/*
 * Applies annotation add, delete and modify operations on a background worker in the order they
 * were queued, then reports them on the UI thread. addAnnotTask marks the model as saving, appends
 * a task to a shared synchronized list and wakes the worker. The worker drains the list, applies
 * each task through OFDViewCore, and once the list is empty publishes the tasks that asked for a
 * view update. It then waits on the list's monitor until wakeUp is called again, and the loop ends
 * on cancellation or interruption.
 */
package com.dorvador.ofdview.tasks;

import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 标注操作异步线程
 */
public class AnnotAsyncTask extends AsyncTask<Void, AnnotAsyncTask.AnnotTask,Void> {

    private final static String TAG = "AnnotAsyncTask";
    public static final int ANNOT_ADD = 1;
    public static final int ANNOT_DELETE = 2;
    public static final int ANNOT_MODIFY = 3;
    private OFDViewCore ofdViewCore;
    /**
     * Set by wakeUp and cleared just before the worker waits, so isWakeUp tells whether a wake has
     * arrived since the last wait.
     */
    private boolean isNotify = false;

    List<AnnotTask> annotTasks;
    public AnnotAsyncTask(OFDViewCore ofdViewCore) {
        this.ofdViewCore = ofdViewCore;
        annotTasks = Collections.synchronizedList(new ArrayList<AnnotTask>());
    }

    /**
     * 注解更新任务
     * @param notify 是否通知UI线程更新
     */
    public void addAnnotTask(int type,int page,OFDAnnotation pre, OFDAnnotation after,
                             AnnotationModel annotationModel, AnnotationStateListener listener,boolean notify) {
        // Marked as saving before it is queued; proceed clears the flag only for add tasks.
        annotationModel.setSaving(true);
        AnnotTask annotTask = new AnnotTask(type,page,pre,after,annotationModel,listener,notify);
        annotTasks.add(annotTask);
        wakeUp();
    }


    @Override
    protected Void doInBackground(Void... voids) {
        List<AnnotTask> cacheDatas = new ArrayList<>();
        while (!isCancelled()) {
            boolean notify = false;
            while (true) {
                AnnotTask task;
                // Only the head is read under the lock. It is removed after proceed returns, so a
                // removeAllTasks call during processing clears it first and the later remove has
                // no effect.
                synchronized (annotTasks) {
                    if (annotTasks.isEmpty()) {
                        break;
                    }
                    task = annotTasks.get(0);
                }
                if (task != null) {
                    proceed(task);
                    annotTasks.remove(task);
                    if (task.updateView) {
                        cacheDatas.add(task);
                        notify = true;
                    }
                    // Updates are batched until the queue is empty, so three queued tasks with
                    // updateView set are published as one array after the third. If the last
                    // task's page has no entry in getMapPagesWH, nothing is published and
                    // cacheDatas is kept and published with a later batch.
                    if (notify && annotTasks.size() == 0) {
                        if (ofdViewCore.getMapPagesWH().get(task.page) != null) {
                            publishProgress(cacheDatas.toArray(new AnnotTask[0]));
                            cacheDatas.clear();
                        }
                        notify = false;
                    }
                }
            }
            // Stops the worker if waiting was interrupted or the task has been cancelled.
            if (!waitForRenderingTasks()||isCancelled()) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(AnnotTask... values) {
        // Nothing is reported to the view after a load error.
        if (ofdViewCore.isLoadError()){
            return;
        }
        if (values.length > 0) {
            // Listeners are grouped by page. Tasks without a listener add nothing, and if none has
            // one, an empty map is still passed on.
            Map<Integer,List<AnnotationStateListener>> annotationStateMap = new HashMap<>();
            for (int i = 0; i < values.length; i++) {
                AnnotTask task = values[i];
                List<AnnotationStateListener> listeners = annotationStateMap.get(task.page);
                if (task.listener == null) {
                    continue;
                }
                if(listeners==null){
                    listeners = new ArrayList<>();
                    annotationStateMap.put(task.page,listeners);
                }
                listeners.add(task.listener);
            }
            ofdViewCore.updateMultiBoundary(annotationStateMap,0, false);
        }
    }

    /**
     * 执行延迟操作
     * @param task task
     */
    private void proceed(AnnotTask task) {
        if (task != null) {
            if (task.type == ANNOT_ADD) {
                // Only additions update the model: it takes the id returned by addAnnotation and
                // its no-save, modify and saving flags are cleared.
                long annotID = ofdViewCore.addAnnotation(task.page, task.afterAnnotation,false,null);
                if (task.annotationModel!=null){
                    task.annotationModel.setId(annotID);
                    task.annotationModel.setNoSave(false);
                    task.annotationModel.setModify(false);
                    task.annotationModel.setSaving(false);
                }
            } else if (task.type == ANNOT_DELETE) {
                // Delete and modify tasks need a non-null preAnnotation.
                ofdViewCore.deleteAnnotation(task.page, task.preAnnotation.getId(),false);
            } else if (task.type == ANNOT_MODIFY) {
                ofdViewCore.modifyAnnotation(task.page, task.preAnnotation, task.afterAnnotation,false);
            }
        }
    }

    private boolean waitForRenderingTasks() {
        try {
            synchronized (annotTasks) {
                if (annotTasks.isEmpty()) {
                    isNotify = false;
                    // wait releases the monitor, so wakeUp can take it and notify this thread.
                    annotTasks.wait();
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }


    /**
     * Drops only the pending tasks; a task already being applied still finishes, and the models of
     * dropped tasks stay marked as saving.
     */
    public void removeAllTasks(){
        synchronized (annotTasks) {
            annotTasks.clear();
        }
    }
    public void wakeUp(){
        synchronized (annotTasks) {
            annotTasks.notify();
            isNotify = true;
        }
    }

    public boolean isWakeUp() {
        synchronized (annotTasks) {
            return isNotify;
        }
    }

    protected class AnnotTask {

        AnnotationStateListener listener;
        int type;
        int page;
        OFDAnnotation preAnnotation;
        OFDAnnotation afterAnnotation;
        AnnotationModel annotationModel;
        boolean updateView;

        public AnnotTask(int type, int page, OFDAnnotation pre, OFDAnnotation after,
                         AnnotationModel annotationModel,AnnotationStateListener listener,boolean updateView) {
            this.type = type;
            this.page = page;
            this.preAnnotation = pre;
            this.afterAnnotation = after;
            this.annotationModel = annotationModel;
            this.updateView = updateView;
            this.listener = listener;

        }

    }
}
