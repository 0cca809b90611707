package com.zendavia.tasks;

/**
 * What a task gives back when it has run.
 */
public class TaskResult {
}
