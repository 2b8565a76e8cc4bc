package com.talrivik.tosing.module.entry;

/**
 * Item type of the unused row animation of the message adapters.
 */
public class PersonalMessage {
}
