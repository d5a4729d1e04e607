/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.general;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * A growable list of elements, kept in the order they were added.
 */
public class SimpleVector<T> implements Source<T>
{
	private final ArrayList<T> elements_ = new ArrayList<>();

	public void addElement(final T element)
	{
		elements_.add(element);
	}

	public void removeAllElements()
	{
		elements_.clear();
	}

	public T firstElement()
	{
		return elements_.get(0);
	}

	@Override
	public int size()
	{
		return elements_.size();
	}

	@Override
	public T get(final int index)
	{
		return elements_.get(index);
	}

	/**
	 * A new array of the elements in order.
	 */
	@SuppressWarnings("unchecked")
	public T[] getAsArray(final Class<T> elementType)
	{
		return elements_.toArray((T[])Array.newInstance(elementType, elements_.size()));
	}
}
