package com.dalbemex.aceoffix;

/**
 * Runs from thinnest to thickest; values() returns this order.
 */
public enum XLSBorderWeight {

    /**
     * The border width is hairline.
     */
    Hairline,

    /**
     * The border width is thin.
     */
    Thin,

    /**
     * The border width is medium.
     */
    Medium,

    /**
     * The border width is thick.
     */
    Thick;

}
