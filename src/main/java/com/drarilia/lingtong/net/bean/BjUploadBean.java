package com.drarilia.lingtong.net.bean;

/**
 * Reply of BeiJingApi.uploadVideo; nothing reads its fields.
 */
public class BjUploadBean {
}
