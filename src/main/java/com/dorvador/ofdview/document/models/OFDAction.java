/*
 * An action attached to a graphic unit or annotation: go to a page (GOTO), open a URI (URI), or
 * play a sound/movie. getAction returns the part that ActionType names.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDAction implements Serializable {

    private String ActionType;
    private GoTo GoTo;
    private OFDURI URI;

    public static class GoTo implements Serializable {
        private int PageID;
        private float Left;
        private float Top;

        public int getPageID() {
            return PageID;
        }

        public void setPageID(int pageID) {
            PageID = pageID;
        }

        public float getLeft() {
            return Left;
        }

        public float getTop() {
            return Top;
        }
    }

    public static class OFDURI implements Serializable {
        private String URI;
        private String Base;

        public String getURI() {
            return URI;
        }

        public void setURI(String uri) {
            URI = uri;
        }

        public String getBase() {
            return Base;
        }

        public void setBase(String base) {
            Base = base;
        }
    }

    public String getActionType() {
        return ActionType;
    }

    public void setActionType(String actionType) {
        ActionType = actionType;
    }

    /** The GoTo for GOTO, the OFDURI for URI, otherwise null. */
    public Object getAction() {
        if ("GOTO".equals(ActionType)) {
            return GoTo;
        }
        if ("URI".equals(ActionType)) {
            return URI;
        }
        return null;
    }

    public void setGoTo(GoTo goTo) {
        ActionType = "GOTO";
        GoTo = goTo;
    }

    public void setURI(OFDURI uri) {
        ActionType = "URI";
        URI = uri;
    }
}
