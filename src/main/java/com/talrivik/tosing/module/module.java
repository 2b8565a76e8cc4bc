/*
 * Empty public class that declares no fields, methods or constructors.
 */
package com.talrivik.tosing.module;

public class module {
}
