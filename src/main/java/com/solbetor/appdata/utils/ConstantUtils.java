/*
 * Plain int codes 1 to 8, all distinct, so callers can compare them with == or use them as switch
 * cases.
 */
package com.solbetor.appdata.utils;

/**
 * 描述：更新状态<br>
 */
public class ConstantUtils {

    public static final int UPDATA_CLIENT = 1;//有更新
    public static final int NOT_UPDATA_CLIENT = 2;//不用更新
    public static final int UPDATA_WAIT = 3;
    public static final int UPDATA_FALIED = 4;
    public static final int UPDATA_DOWNLOADING = 5;  //下载中
    public static final int UPDATA_ING = 6;  //更新中
    public static final int UPDATA_NOT = 7;
    public static final int UPDATA_UI = 8;
}
