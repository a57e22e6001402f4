/*
 * Callback through which a result object is handed back to UI code.
 */
package com.drarilia.lingtong.face;

/*
UI回调接口
 */
public interface UICallBack {

    void setCallData(Object object);

}
