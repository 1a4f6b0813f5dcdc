/*
 * Runs ActionHelper.perform with the held task's owner and data when any dialog button is clicked;
 * the value of which is not checked.
 */
package com.pgyersdk.tasks;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * owner and data are read on each click, so their values at click time are the ones used.
     */
    final TaskHolder task;

    DialogClickListener(TaskHolder task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            ActionHelper.perform(this.task.owner, this.task.data);
            return;
        }
        catch(Exception ignored) {
            // Failures on click are ignored.
        }
    }
}
