/*
 * Stand-in for WhatsNew's presentation options (see WhatsNew): DEBUG presents the cards every time
 * they are asked for.
 */
package io.github.tonnyl.whatsnew.util;


public enum PresentationOption {
    DEBUG
}
