/*
 * Request and reply holders of the annotation commands: burn a watermark, show/hide an
 * annotation, import and export annotations, and read the purpose-annotation parameters. Gson
 * writes the field names as JSON keys.
 */
package com.dorvador.ofdview.document.cmd;

import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.Watermark;

import java.util.List;

public class Annot {

    public static class AddWatermark {
        public static class Input {
            private Range PageRange;
            private Watermark Watermark;

            public void setWatermark(Range range, Watermark watermark) {
                PageRange = range;
                Watermark = watermark;
            }
        }
    }

    public static class Visible {
        public static class Input {
            private boolean Visible;

            public void setVisible(boolean visible) {
                Visible = visible;
            }
        }
    }

    public static class ExportAnnot {
        public static class Input {
            public List<AType> AnnotType;
            public String PageRange;
        }
    }

    public static class ImportAnnot {
        public static class Input {
            public List<AType> AnnotType;
            public boolean ReadOnly;
        }
    }

    public static class GetPurposeAnnotParams {
        public static class Output {
            private List<String> AnnotParameters;

            public List<String> getAnnotParameters() {
                return AnnotParameters;
            }
        }
    }
}
