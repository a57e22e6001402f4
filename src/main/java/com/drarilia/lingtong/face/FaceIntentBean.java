/*
 * Serializable holder for the face form's answers, so they can travel as an Intent extra. Each
 * field has a plain getter and setter and no checks.
 */
package com.drarilia.lingtong.face;

import java.io.Serializable;

/**
 * The face form's answers (whose face, care group, name, id card and phone), handed to
 * ASRegisterFaceActivity for the upload.
 */
public class FaceIntentBean implements Serializable {

    private int sftype;   // 0 本人, 1 其他人
    private int isteshu;  // 1 关爱人群
    /**
     * Starts at -1, unlike sftype and isteshu, which start at 0.
     */
    private int tstype = -1;
    /**
     * The strings start empty, not null, so reading an unset field gives "" unless a setter writes
     * null.
     */
    private String name = "";
    private String idNo = "";
    private String phoneNo = "";

    public int getSftype() {
        return sftype;
    }

    public void setSftype(int sftype) {
        this.sftype = sftype;
    }

    public int getIsteshu() {
        return isteshu;
    }

    public void setIsteshu(int isteshu) {
        this.isteshu = isteshu;
    }

    public int getTstype() {
        return tstype;
    }

    public void setTstype(int tstype) {
        this.tstype = tstype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
