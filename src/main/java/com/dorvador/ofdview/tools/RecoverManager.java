/*
 * Undo and redo of the view's edits. Each edit is one OperationAnnotation: an annotation added (1),
 * deleted (2) or modified (3) with its before/after copies, or pen strokes written (1) or erased (2),
 * either the view's own strokes or ebensz strokes. Undo applies the inverse through the view's
 * *Recover methods (which record nothing), redo applies the edit again; any new edit drops the redo
 * history. The host hears of every change through OnRecoveryChangeListener.
 */
package com.dorvador.ofdview.tools;

import com.dorvador.ofdview.IPenWrite;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.widgets.eben.EbenWriteView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecoverManager {

    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int MODIFY = 3;

    /** annotType of an entry: a document annotation, the view's pen strokes, ebensz strokes. */
    public static final int TYPE_ANNOT = 0;
    public static final int TYPE_PEN = 1;
    public static final int TYPE_EBEN = 2;

    private final OFDViewCore mOfdViewCore;
    private final LinkedList<OperationAnnotation> mUndo = new LinkedList<>();
    private final LinkedList<OperationAnnotation> mRedo = new LinkedList<>();

    public RecoverManager(OFDViewCore ofdViewCore) {
        this.mOfdViewCore = ofdViewCore;
    }

    /** The selection changed: nothing to record, but the host may refresh its undo/redo state. */
    public void addUndo() {
        notifyChange();
    }

    /** An annotation edit: old null for an add, new null for a delete, both for a modify. */
    public void addUndo(OFDAnnotation oldAnnot, OFDAnnotation newAnnot, int modifyType) {
        OperationAnnotation op = new OperationAnnotation(modifyType, TYPE_ANNOT);
        op.setPreOfdAnnotation(oldAnnot == null ? null : oldAnnot.copy());
        op.setAfterOfdAnnotation(newAnnot == null ? null : newAnnot.copy());
        push(op);
    }

    /** A pen stroke written (ADD) or erased (DELETE). */
    public void addUndo(OneStroke stroke, int modifyType) {
        OperationAnnotation op = new OperationAnnotation(modifyType, TYPE_PEN);
        List<OneStroke> strokes = new ArrayList<>();
        strokes.add(stroke);
        if (modifyType == DELETE) {
            op.setPrePaths(strokes);
        } else {
            op.setAfterPaths(strokes);
        }
        push(op);
    }

    /** ebensz strokes written (ADD) or erased (DELETE), all page copies of one stroke together. */
    public void addUndo(List<EbenStroke> strokes, int modifyType) {
        OperationAnnotation op = new OperationAnnotation(modifyType, TYPE_EBEN);
        if (modifyType == DELETE) {
            op.setPreEbenStroke(strokes);
        } else {
            op.setAfterEbenStroke(strokes);
        }
        push(op);
    }

    private void push(OperationAnnotation op) {
        mUndo.addLast(op);
        mRedo.clear();
        notifyChange();
    }

    public void undo() {
        if (mUndo.isEmpty()) {
            return;
        }
        OperationAnnotation op = mUndo.removeLast();
        apply(op, true);
        mRedo.addLast(op);
        notifyChange();
    }

    public void redo() {
        if (mRedo.isEmpty()) {
            return;
        }
        OperationAnnotation op = mRedo.removeLast();
        apply(op, false);
        mUndo.addLast(op);
        notifyChange();
    }

    /** Rolls back every recorded edit, newest first. */
    public void undoAll() {
        while (!mUndo.isEmpty()) {
            undo();
        }
    }

    /**
     * Carries out an entry backwards (undo) or forwards (redo). Undoing an add removes what was
     * added; undoing a delete puts the old copy back; undoing a modify writes the old copy.
     */
    private void apply(OperationAnnotation op, boolean backwards) {
        int type = op.getModifyType();
        boolean remove = (type == ADD) == backwards;
        switch (op.getAnnotType()) {
            case TYPE_PEN: {
                List<OneStroke> strokes = type == DELETE ? op.getPrePaths() : op.getAfterPaths();
                if (remove) {
                    mOfdViewCore.removePenPaths(strokes);
                } else {
                    mOfdViewCore.addPenPaths(strokes);
                }
                break;
            }
            case TYPE_EBEN: {
                List<EbenStroke> strokes = type == DELETE ? op.getPreEbenStroke() : op.getAfterEbenStroke();
                IPenWrite penWrite = mOfdViewCore.getPenWriteView();
                if (penWrite instanceof EbenWriteView) {
                    if (remove) {
                        ((EbenWriteView) penWrite).removeStrokes(strokes);
                    } else {
                        ((EbenWriteView) penWrite).addStrokes(strokes);
                    }
                }
                break;
            }
            default:
                applyAnnotation(op, backwards);
        }
    }

    private void applyAnnotation(OperationAnnotation op, boolean backwards) {
        OFDAnnotation pre = op.getPreOfdAnnotation();
        OFDAnnotation after = op.getAfterOfdAnnotation();
        if (op.getModifyType() == MODIFY) {
            OFDAnnotation target = backwards ? pre : after;
            if (target != null && mOfdViewCore.modifyAnnotationRecover(target.getPage(), target.copy())) {
                mOfdViewCore.updateBoundary(target.getBoundary(), target.getPage(), true, null);
            }
            return;
        }
        boolean add = (op.getModifyType() == DELETE) == backwards;
        OFDAnnotation annot = op.getModifyType() == DELETE ? pre : after;
        if (annot == null) {
            return;
        }
        if (add) {
            long newId = mOfdViewCore.addAnnotationRecover(annot.getPage(), annot.getId(), annot.copy());
            if (newId > 0 && newId != annot.getId()) {
                // The document gives the restored annotation a new id; later entries follow it.
                replaceId(annot.getId(), newId);
            }
        } else {
            mOfdViewCore.deleteAnnotationRecover(annot.getPage(), annot.getId());
        }
        mOfdViewCore.updateBoundary(annot.getBoundary(), annot.getPage(), true, null);
    }

    private void replaceId(long oldId, long newId) {
        List<OperationAnnotation> all = new ArrayList<>(mUndo);
        all.addAll(mRedo);
        for (OperationAnnotation op : all) {
            if (op.getPreOfdAnnotation() != null && op.getPreOfdAnnotation().getId() == oldId) {
                op.getPreOfdAnnotation().setId(newId);
            }
            if (op.getAfterOfdAnnotation() != null && op.getAfterOfdAnnotation().getId() == oldId) {
                op.getAfterOfdAnnotation().setId(newId);
            }
        }
    }

    private static boolean concerns(OperationAnnotation op, long id) {
        return (op.getPreOfdAnnotation() != null && op.getPreOfdAnnotation().getId() == id)
                || (op.getAfterOfdAnnotation() != null && op.getAfterOfdAnnotation().getId() == id);
    }

    private OperationAnnotation lastFor(long id) {
        Iterator<OperationAnnotation> it = mUndo.descendingIterator();
        while (it.hasNext()) {
            OperationAnnotation op = it.next();
            if (concerns(op, id)) {
                return op;
            }
        }
        return null;
    }

    /** The annotation was deleted while being edited: its last entry goes. */
    public void deleteLastModify(long id) {
        OperationAnnotation op = lastFor(id);
        if (op != null) {
            mUndo.remove(op);
            notifyChange();
        }
    }

    /** The stored annotation changed outside the history (synced client): its last entry goes. */
    public void removeLastModify(long id, OFDAnnotation stored) {
        deleteLastModify(id);
    }

    /** The stored annotation changed outside the history: its last entry now ends in that state. */
    public void updateLastModify(long id, OFDAnnotation stored) {
        OperationAnnotation op = lastFor(id);
        if (op != null && stored != null && op.getAfterOfdAnnotation() != null) {
            op.setAfterOfdAnnotation(stored.copy());
        }
    }

    /** Forgets every entry of an annotation that no longer exists. */
    public void removeAnnotationById(long id) {
        boolean changed = false;
        for (LinkedList<OperationAnnotation> list : twoStacks()) {
            Iterator<OperationAnnotation> it = list.iterator();
            while (it.hasNext()) {
                if (concerns(it.next(), id)) {
                    it.remove();
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyChange();
        }
    }

    /** Forgets the entries of a stroke that was dropped (too short to keep). */
    public void clearInvalidPenPaths(OneStroke stroke) {
        for (LinkedList<OperationAnnotation> list : twoStacks()) {
            Iterator<OperationAnnotation> it = list.iterator();
            while (it.hasNext()) {
                OperationAnnotation op = it.next();
                if ((op.getAfterPaths() != null && op.getAfterPaths().contains(stroke))
                        || (op.getPrePaths() != null && op.getPrePaths().contains(stroke))) {
                    it.remove();
                }
            }
        }
        notifyChange();
    }

    /** Pen strokes were saved or cleared: their entries go, annotation entries stay. */
    public void cleanPath() {
        for (LinkedList<OperationAnnotation> list : twoStacks()) {
            Iterator<OperationAnnotation> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().getAnnotType() != TYPE_ANNOT) {
                    it.remove();
                }
            }
        }
        notifyChange();
    }

    public void clearRedo() {
        mRedo.clear();
        notifyChange();
    }

    public void clear() {
        mUndo.clear();
        mRedo.clear();
        notifyChange();
    }

    public boolean isUndoEmpty() {
        return mUndo.isEmpty();
    }

    public boolean isRedoEmpty() {
        return mRedo.isEmpty();
    }

    public boolean isUndoPenEmpty() {
        return !hasPen(mUndo);
    }

    public boolean isRedoPenEmpty() {
        return !hasPen(mRedo);
    }

    private static boolean hasPen(List<OperationAnnotation> list) {
        for (OperationAnnotation op : list) {
            if (op.getAnnotType() != TYPE_ANNOT) {
                return true;
            }
        }
        return false;
    }

    /** The undo history, oldest first; a snapshot. */
    public List<OperationAnnotation> getModifyQueue() {
        return Collections.unmodifiableList(new ArrayList<>(mUndo));
    }

    private List<LinkedList<OperationAnnotation>> twoStacks() {
        List<LinkedList<OperationAnnotation>> l = new ArrayList<>();
        l.add(mUndo);
        l.add(mRedo);
        return l;
    }

    private void notifyChange() {
        if (mOfdViewCore.getOnRecoveryChangeListener() != null) {
            mOfdViewCore.getOnRecoveryChangeListener().onRecoveryChange();
        }
    }
}
