/* Stand-in for Pgyer's ActionHelper: only what DialogClickListener names, so it compiles. */
package com.pgyersdk.tasks;

class ActionHelper {
    static void perform(Object owner, Object data) {
    }
}
