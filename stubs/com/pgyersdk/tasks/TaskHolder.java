/* Stand-in for Pgyer's TaskHolder: only what DialogClickListener names, so it compiles. */
package com.pgyersdk.tasks;

class TaskHolder {
    Object owner;
    Object data;
}
