package com.fenreren.product.error;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

/**
 * An ErrorTaskContainer holds the tasks that a product task runs when its
 * product ends with errors.
 */
public class ErrorTaskContainer implements TaskContainer {

	private final List tasks = new ArrayList();

	/**
	 * Adds a nested task.
	 */
	@Override
	public void addTask(Task task) {
		this.tasks.add(task);
	}

	/**
	 * Prints the error report and, when it holds errors, runs the nested
	 * tasks.
	 */
	public void outputError(ErrorReport errors) {
		boolean hasError = errors.hasErrors();
		errors.printAll();
		if (hasError) {
			for (Iterator i = this.tasks.iterator(); i.hasNext();) {
				((Task) i.next()).perform();
			}
		}
	}
}
