/*
 * Stand-in for MaterialStyledDialogs' header styles (not on Maven Central): the header in the
 * dialog's colour, with the title written in it.
 */
package com.github.javiersantos.materialstyleddialogs.enums;


public enum Style {
    HEADER_WITH_TITLE
}
