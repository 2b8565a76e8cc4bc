/*
 * Callback for switching the practice mode, passed as an int.
 */
package com.talrivik.tosing.module.ui.sing;

public interface ISetMode {
    void setPracticeMode(int mode);
}
