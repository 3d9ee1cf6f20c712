package com.lanlaza.validation;

/**
 * <p>This is enumeration for representing linker function type.</p>
 */
public enum LinkerFunction {
    /**
     * if the linker for mix
     */
    MIX
    ,/**
     * if the linker for preview
     */
    PREVIEW
    ,/**
     * if the linker for export
     */
    EXPORT
}
