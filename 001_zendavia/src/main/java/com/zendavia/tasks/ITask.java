package com.zendavia.tasks;

/**
 * A unit of work that can be run.
 */
public interface ITask {

    TaskResult execute() throws ExecutionException;
}
