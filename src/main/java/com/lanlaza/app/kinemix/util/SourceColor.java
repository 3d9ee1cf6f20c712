/*
 * Sixteen fixed RGB colors, each available as a packed color int and as one ColorDrawable created
 * when the enum initializes.
 */
package com.lanlaza.app.kinemix.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public enum SourceColor {
    SOURCE_1( 214, 82, 76 ),
    SOURCE_2( 214, 115, 76),
    SOURCE_3( 214, 183, 76),
    SOURCE_4( 209, 214, 76),
    SOURCE_5( 121, 214, 76),
    SOURCE_6( 76, 214, 170),
    SOURCE_7( 76, 199, 214),
    SOURCE_8( 76, 125, 214),
    SOURCE_9( 134, 76, 214),
    SOURCE_10( 199, 76, 214),
    SOURCE_11( 230, 45, 123),
    SOURCE_12( 214, 166, 213),
    SOURCE_13( 166, 166, 242),
    SOURCE_14( 214, 82, 76),
    SOURCE_15( 23, 106, 6),
    SOURCE_16( 145, 55, 15);

    private int red;
    private int green;
    private int blue;

    private Drawable colorDrawable;

    SourceColor( int red,int green,int blue) {
        this.red = red;
        this.green= green;
        this.blue = blue;
        colorDrawable = new ColorDrawable(Color.rgb(red,green,blue));
    }

    /**
     * Recomputes the packed int with full alpha on each call: SOURCE_1 gives 0xFFD6524C.
     */
    final public int getColor() {
        return Color.rgb(this.red,this.green,this.blue);
    }

    /**
     * Returns the same shared drawable on every call, so changes made to it, such as its alpha or
     * bounds, are seen by every user.
     */
    public final Drawable  getDrawable() {return colorDrawable;}
}
