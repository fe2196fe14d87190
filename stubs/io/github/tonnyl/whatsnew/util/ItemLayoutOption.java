/*
 * Stand-in for WhatsNew's card layouts (see WhatsNew): ONE shows one card at a time.
 */
package io.github.tonnyl.whatsnew.util;


public enum ItemLayoutOption {
    ONE
}
