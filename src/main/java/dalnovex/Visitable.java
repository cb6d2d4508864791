/*
 * Lets an element receive an ElfVisitor through one accept method.
 */
package dalnovex;

public interface Visitable {
	void accept(ElfVisitor v);
}
