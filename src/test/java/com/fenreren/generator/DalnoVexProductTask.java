package com.fenreren.generator;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;

/**
 * A ProductTask whose product is the DalnoVex generator, as a caller of the
 * library writes one.
 */
public class DalnoVexProductTask extends ProductTask {

	/**
	 * Supplies the DalnoVex generator as the product this task runs.
	 */
	@Override
	protected Product newProduct() {
		return new DalnoVexGenerator();
	}
}
