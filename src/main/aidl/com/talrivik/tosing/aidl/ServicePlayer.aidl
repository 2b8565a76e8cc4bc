// 播放服务 MyService 对外提供的接口，MusicPlayActivity 绑定后读取播放位置
package com.talrivik.tosing.aidl;

interface ServicePlayer {
    // 当前播放位置（毫秒）
    int getCurrentTime();
}
