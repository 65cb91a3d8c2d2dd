/*
 * Holds the text of one OBD fault code: two definitions, cn_define and en_define, plus a scope and
 * a comment, each a plain String with no checks or conversion.
 */
package com.torneren.V3.model;

/**
 * Description of one OBD fault code.
 */
public class OBDErrorCodeEntity {
    /**
     * All four fields are null until set, so readers must handle a code with no text.
     */
    private String cn_define;
    private String en_define;
    private String scope;
    private String comment;

    public String getCn_define() {
        return cn_define;
    }

    public void setCn_define(String cn_define) {
        this.cn_define = cn_define;
    }

    public String getEn_define() {
        return en_define;
    }

    public void setEn_define(String en_define) {
        this.en_define = en_define;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
