package com.talrivik.tosing.module.ui.diyVedio;

/**
 * 趣唱相册“手机相册”上传：就是 DiySelectImageActivity 的相册模式（extras "isalbum"=true、"num"、"maxpic"），
 * 选好的图片逐张上传到相册后结束。
 */
public class AlbumSelectImageActivity extends DiySelectImageActivity {
}
