/*
 * Outer shape of the car list reply: a msg text, and the list of cars under data.
 */
package com.drarilia.lingtong.net.bean;

import java.util.List;

public class CarListWrapBean {

    String msg;
    List<CarListBean> data;

    public String getMsg() {
        return msg;
    }

    public List<CarListBean> getData() {
        return data;
    }
}
