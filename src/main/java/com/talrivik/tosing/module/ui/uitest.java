/*
 * Declares an empty class with no members.
 */
package com.talrivik.tosing.module.ui;

public class uitest {
}
