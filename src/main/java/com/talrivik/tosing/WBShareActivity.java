package com.talrivik.tosing;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博 分享 回调的 activity，只需要继承 WBShareCallBackActivity，无需重写任何代码
 */
public class WBShareActivity extends WBShareCallBackActivity {


}
