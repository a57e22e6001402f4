/*
 * Callback for image compression: success hands back a File, failure a Throwable.
 */
package com.drarilia.lingtong.face.luban;

import java.io.File;

/**
 * Describe: 图片压缩回调接口
 */
public interface OnCompressListener {

    void onSuccess(File file);

    void onError(Throwable e);
}
