/*
 * Serializable holder for a visitor entry; status starts as "1", every other field null.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class VisitorInfo implements Serializable {
    public String id;
    public String passwd;
    public String telphone;
    public String strTime;
    public String publicDate;
    public String status = "1";

}
