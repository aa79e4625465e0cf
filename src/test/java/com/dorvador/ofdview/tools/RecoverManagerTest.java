package com.dorvador.ofdview.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.pen.OneStroke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Undo/redo history rules of the viewer (job 27). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoverManagerTest {

    private RecoverManager history;
    private int changes;

    private static OFDAnnotation annot(long id) {
        OFDAnnotation a = new OFDAnnotation();
        a.setId(id);
        a.setPage(0);
        return a;
    }

    @Before
    public void setUp() {
        OFDView view = new OFDView(RuntimeEnvironment.getApplication());
        view.setOnRecoveryChangeListener(() -> changes++);
        history = view.getOfdViewCore().getRecoverManager();
    }

    @Test
    public void undoMovesToRedoAndANewEditDropsRedo() {
        history.addUndo(null, annot(1), RecoverManager.ADD);
        history.addUndo(annot(1), annot(1), RecoverManager.MODIFY);
        history.undo();
        assertFalse(history.isUndoEmpty());
        assertFalse(history.isRedoEmpty());
        history.addUndo(annot(2), null, RecoverManager.DELETE);
        assertTrue(history.isRedoEmpty());
        assertEquals(2, history.getModifyQueue().size());
        assertTrue(changes >= 4);
    }

    @Test
    public void entriesOfARemovedAnnotationAreForgotten() {
        history.addUndo(null, annot(1), RecoverManager.ADD);
        history.addUndo(null, annot(2), RecoverManager.ADD);
        history.removeAnnotationById(1);
        assertEquals(1, history.getModifyQueue().size());
        assertEquals(2, history.getModifyQueue().get(0).getAfterOfdAnnotation().getId());
    }

    @Test
    public void savingPenStrokesKeepsAnnotationEntries() {
        history.addUndo(null, annot(1), RecoverManager.ADD);
        history.addUndo(new OneStroke(), RecoverManager.ADD);
        assertFalse(history.isUndoPenEmpty());
        history.cleanPath();
        assertTrue(history.isUndoPenEmpty());
        assertEquals(1, history.getModifyQueue().size());
    }

    @Test
    public void recordedAnnotationIsACopy() {
        OFDAnnotation a = annot(7);
        history.addUndo(null, a, RecoverManager.ADD);
        a.setId(8);
        assertEquals(7, history.getModifyQueue().get(0).getAfterOfdAnnotation().getId());
    }
}
