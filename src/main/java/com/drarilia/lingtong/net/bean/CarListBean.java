/*
 * Holds one car entry from the car list reply. Gson fills the package-private fields by their
 * names, which follow the reply's keys. Being Serializable, an entry can be put in an Intent extra
 * to pass it between screens.
 */
package com.drarilia.lingtong.net.bean;

import java.io.Serializable;

/**
 * One car of the user, as the car list sends it; also handed between the car screens.
 */
public class CarListBean implements Serializable {

    /**
     * id and status have only getters and appuid only a setter; Gson sets fields by reflection, so
     * it needs no setters.
     */
    String id;
    String appuid;
    String license;
    String cpcolor;
    String cscolor;
    String name;
    String mobile;
    String pic;
    int status;

    public String getId() {
        return id;
    }

    public void setAppuid(String appuid) {
        this.appuid = appuid;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCpcolor() {
        return cpcolor;
    }

    public void setCpcolor(String cpcolor) {
        this.cpcolor = cpcolor;
    }

    public String getCscolor() {
        return cscolor;
    }

    public void setCscolor(String cscolor) {
        this.cscolor = cscolor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getStatus() {
        return status;
    }
}
