package com.torneren.V3.model;

import java.io.Serializable;

/**
 * The beans of an OBD check: the background text of a sub system and a sub system list row.
 */
public class OBDCheckModel {

    /**
     * Background text of a sub system, keyed by bgID. One row of
     * DbContract.ObdInfoAbstractColumns.
     */
    public static class Background {
        private String bgID;
        private String name;
        private String content;

        public String getBgID() {
            return bgID;
        }

        public void setBgID(String bgID) {
            this.bgID = bgID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One sub system of the check list, passed between screens as an Intent extra.
     */
    public static class OBDSubSystemItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String name;
        private String bgID;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBgID() {
            return bgID;
        }

        public void setBgID(String bgID) {
            this.bgID = bgID;
        }
    }
}
