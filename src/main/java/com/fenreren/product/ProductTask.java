package com.fenreren.product;

import com.fenreren.product.error.ErrorTaskContainer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * 
 * This is the abstract class that handles the product task.
 *
 */
public abstract class ProductTask extends Task {

	protected Product product;
	private ErrorTaskContainer errorContainer;

	public ProductTask() {
		this.product = newProduct();
		// The task path calls prepare() here and process() later; it never goes through run().
		this.product.prepare();
	}

	/**
	 * This returns the options of this task.
	 */
	public ProductOptions getOptions() {
		return this.product.getOptions();
	}

	public void setVerboseLevel(int level) {
		// Clamped to the 0..9 range the -verbose flags produce, e.g. 12 becomes 9.
		if (level < 0) {
			level = 0;
		} else if (level > 9) {
			level = 9;
		}
		getOptions().verboseLevel = level;
	}

	public void setSanityCheck(boolean sanityCheck) {
		getOptions().sanityCheck = sanityCheck;
	}

	/**
	 * This executes this task.
	 * 1) Executes a new product
	 * 2) Outputs the error
	 */
	public void execute() {
		com.fenreren.product.error.ErrorReport errors = this.product.getErrors();
		try {
			// Any Throwable is recorded as a limit error, with a stack trace only in sanity-check
			// mode, so outputError still reports it.
			this.product.process();
		} catch (Throwable e) {
			// in case of internal error or exception, report an error
			if (getOptions().sanityCheck) {
				e.printStackTrace();
			}
			com.fenreren.product.error.ProductError err = new com.fenreren.product.error.LimitError().withErrorCode(-1);
			errors.addEntry(null, null, err);
		}
		outputError();
	}

	/**
	* This outputs the error that happened during the execution of the task.
	*/
	public void outputError() {
		com.fenreren.product.error.ErrorReport errors = this.product.getErrors();
		if (this.errorContainer == null) {
			// Read before printAll, because printAll empties the report.
			boolean hasError = errors.hasErrors();
			errors.printAll();
			if (!hasError) {
				return;
			} else {
				throw new BuildException("Terminated with errors");
			}
		} else {
			this.errorContainer.outputError(errors);
		}
	}

	protected abstract Product newProduct();
	
	public void addConfiguredErrorTaskContainer(ErrorTaskContainer errorContainer) {
		this.errorContainer = errorContainer;
	}

	public Product getProduct() {
		return this.product;
	}

}
