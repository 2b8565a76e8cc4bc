package com.talrivik.tosing.module.tomv;

import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;

/**
 * 图片合成 MV 用到的常量
 */
public class Constants {

    /**
     * 合成 MV 时存放画面帧的文件夹
     */
    public static final String FILE_SCREEN_FLODER = MyFileUtil.getAppDir() + File.separator
            + "screen";
}
