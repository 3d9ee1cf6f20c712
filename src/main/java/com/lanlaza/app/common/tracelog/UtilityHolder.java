/*
 * Declares a class whose private constructor prevents instantiation from outside.
 */
package com.lanlaza.app.common.tracelog;

class UtilityHolder{
    private UtilityHolder() {

    }
}
