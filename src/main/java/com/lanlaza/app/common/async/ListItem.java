/*
 * Empty marker interface; Task's static initializer instantiates it anonymously.
 */
package com.lanlaza.app.common.async;

public interface ListItem {
}
