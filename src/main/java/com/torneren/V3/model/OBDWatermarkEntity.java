/*
 * Collects OBD readings as sixteen public float fields filled from a list of name/value pairs.
 * createOBDEntity writes into an entity the caller supplies, and CDRObdObject is the pair type it
 * reads from.
 */
package com.torneren.V3.model;

import com.torneren.V3.util.CommonUtil;

import java.util.List;

public class OBDWatermarkEntity {
    public float BV;
    public float ES;
    public float DS;
    public float TO;
    public float EL;
    public float CT;
    public float IFC;
    public float AFC;
    public float M;
    public float TM;
    public float FC;
    public float CFC;
    public float DTCS;
    public float ACC;
    public float DEC;
    public float MS;

    /**
     * Fills the given entity in place rather than creating one. An empty list, as reported by
     * isListEmpty, returns with the entity untouched.
     */
    public static void createOBDEntity(List<CDRObdObject> list, OBDWatermarkEntity entity) {
        if (CommonUtil.isListEmpty(list)) return;

        // Names must match a field name exactly, case included; unknown or null names are skipped,
        // a repeated name overwrites the earlier value, and a value that fails to parse becomes 0.
        // Fields with no matching pair keep whatever the entity already held.
        for (CDRObdObject o : list) {
            String name = o.getName();
            if ("BV".equals(name)) {
                entity.BV = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("ES".equals(name)) {
                entity.ES = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("DS".equals(name)) {
                entity.DS = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("TO".equals(name)) {
                entity.TO = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("EL".equals(name)) {
                entity.EL = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("CT".equals(name)) {
                entity.CT = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("IFC".equals(name)) {
                entity.IFC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("AFC".equals(name)) {
                entity.AFC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("M".equals(name)) {
                entity.M = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("TM".equals(name)) {
                entity.TM = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("FC".equals(name)) {
                entity.FC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("CFC".equals(name)) {
                entity.CFC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("DTCS".equals(name)) {
                entity.DTCS = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("ACC".equals(name)) {
                entity.ACC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("DEC".equals(name)) {
                entity.DEC = CommonUtil.parseFloatOr(o.getValue(), 0f);
            } else if ("MS".equals(name)) {
                entity.MS = CommonUtil.parseFloatOr(o.getValue(), 0f);
            }
        }
    }

    /**
     * One name/value pair as read by createOBDEntity, with both parts kept as strings.
     */
    public static class CDRObdObject {
        private String value;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
