/* Stand-in for the Hyphenate chat SDK (com.hyphenate), which no registry serves. */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
