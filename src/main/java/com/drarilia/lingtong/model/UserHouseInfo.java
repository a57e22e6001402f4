/*
 * Serializable holder of a user's house entry; status starts as "0", others null.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UserHouseInfo implements Serializable {
    public String name;
    public String uid;
    public String roomId;
    public String tel;
    public String status = "0";
}
