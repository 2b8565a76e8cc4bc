package com.talrivik.tosing.module.constance;

/**
 * 练唱模式标记接口（BaseApplication 与 FragmentSing 实现，无需实现任何方法）。
 */
public interface IPracticeMode {
}
