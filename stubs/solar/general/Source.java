/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.general;

/**
 * A read-only, indexed view of a sequence of elements.
 */
public interface Source<T>
{
	int size();

	T get(int index);
}
