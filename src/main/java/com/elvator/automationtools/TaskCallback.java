/*
 * Callback that gets the reordered task list on the main thread after execution.
 */
package com.elvator.automationtools;

import com.elvator.tools.tasks.IndependentTask;

import java.util.List;

public interface TaskCallback {
    void onTasksReady(List<IndependentTask> tasks);
}
