/*
 * Response wrapper that carries only a msg string.
 */
package com.drarilia.lingtong.net.bean;

public class RuiViWrapBean {

    String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
