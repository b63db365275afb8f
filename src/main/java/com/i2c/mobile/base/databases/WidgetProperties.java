/*
 * Holder type for property rows; its private constructor stops instances, and it only nests
 * ViewControllerDao, a serializable bean with five string fields.
 */
package com.i2c.mobile.base.databases;

import java.io.Serializable;

/** Rows of view-controller properties. */
public final class WidgetProperties {
    private WidgetProperties() {
    }

    /** One property of a view controller (e.g. an action-bar title or button) that a screen may edit. */
    public static class ViewControllerDao implements Serializable {
        /**
         * Together with propertyId this names the property; nothing here checks that either is
         * set.
         */
        private String vcId;
        private String propertyId;
        /**
         * Kept as text whatever valueType says; no parsing or conversion happens here.
         */
        private String propertyValue;
        private String valueType;
        /**
         * The module the row belongs to, stored as given and used by nothing in this class.
         */
        private String taskId;

        public String getVcId() {
            return vcId;
        }

        public void setVcId(String vcId) {
            this.vcId = vcId;
        }

        public String getPropertyId() {
            return propertyId;
        }

        public void setPropertyId(String propertyId) {
            this.propertyId = propertyId;
        }

        public String getPropertyValue() {
            return propertyValue;
        }

        public void setPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }

        public String getValueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }
}
