/*
 * Integer result codes shared as constants: fail, success, no data and timeout.
 */
package com.aldemex.bdk.common;

public interface Contant {
    public static final int FAIL_MSG = -1;

    public static final int SUCC_MSG = 1;
    
    public static final int NO_DATA = 0; // 无数据返回代码
    
    public static final int OUT_MSG = 2; // 超时返回代码

}
