/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrivik.tosing.common;

public class commontext {
}
