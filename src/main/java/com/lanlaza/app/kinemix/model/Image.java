/*
 * Media subclass with a null path, which only subclasses or same-package code can construct.
 */
package com.lanlaza.app.kinemix.model;

public class Image extends Media {
	
	protected Image() {
		super((String)null);
	}
}
