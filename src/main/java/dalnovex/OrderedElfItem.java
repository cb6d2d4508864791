/*
 * An ELF item that also reports an integer order value.
 */
package dalnovex;

public abstract interface OrderedElfItem extends ElfItem {
	public abstract int getOrder();
}
