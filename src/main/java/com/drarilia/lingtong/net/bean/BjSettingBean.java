/*
 * Response bean for device configuration: a msg string plus a SettingBean holding the video save
 * type, the health and temperature switches and a maximum degree.
 */
package com.drarilia.lingtong.net.bean;

public class BjSettingBean {

    String msg;
    SettingBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public SettingBean getData() {
        return data;
    }

    public void setData(SettingBean data) {
        this.data = data;
    }

    /**
     * SettingBean is a non-static inner class, so each instance is tied to an enclosing
     * BjSettingBean.
     */
    public class SettingBean {
        String videoSaveType;
        Boolean enableHealth;
        Boolean enableTemperature;
        Double maxDegree;

        public String getVideoSaveType() {
            return videoSaveType;
        }

        public void setVideoSaveType(String videoSaveType) {
            this.videoSaveType = videoSaveType;
        }

        public Boolean getEnableHealth() {
            return enableHealth;
        }

        public void setEnableHealth(Boolean enableHealth) {
            this.enableHealth = enableHealth;
        }

        public Boolean getEnableTemperature() {
            return enableTemperature;
        }

        public void setEnableTemperature(Boolean enableTemperature) {
            this.enableTemperature = enableTemperature;
        }

        /**
         * A missing maxDegree comes back as 0.0 instead of null, so callers can compare it
         * directly; the two Boolean getters still return null when unset.
         */
        public Double getMaxDegree() {
            return maxDegree == null ? 0 : maxDegree;
        }

        public void setMaxDegree(Double maxDegree) {
            this.maxDegree = maxDegree;
        }
    }
}
