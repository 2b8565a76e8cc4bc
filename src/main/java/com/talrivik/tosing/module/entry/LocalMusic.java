package com.talrivik.tosing.module.entry;

/**
 * Item type of the adapters' click listeners on the lists that pass no item.
 */
public class LocalMusic {
}
