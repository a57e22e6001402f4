package com.drarilia.lingtong.net.bean;

/**
 * Reply of BeiJingApi.openCheck; nothing reads its fields.
 */
public class BjWenduBean {
}
