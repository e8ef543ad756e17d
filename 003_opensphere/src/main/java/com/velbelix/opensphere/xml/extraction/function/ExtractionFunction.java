package com.velbelix.opensphere.xml.extraction.function;

import java.util.List;

/**
 * Picks the node an extraction rule takes its value from, out of all the nodes its path matches: the
 * n-th match, counted from one. Functions are stateless: two instances of the same class are equal,
 * and the class name is what a saved rule keeps.
 */
public abstract class ExtractionFunction
{
	private final int occurrence;

	/**
	 * @param occurrence which match to pick, counted from one
	 */
	protected ExtractionFunction(int occurrence)
	{
		this.occurrence = occurrence;
	}

	/**
	 * The match this function picks, or null when there are fewer matches.
	 */
	public <T> T pick(List<T> matches)
	{
		// Occurrence 2 on [a, b, c] picks b; on [a] it gives null, as does a null list.
		return matches != null && matches.size() >= occurrence ? matches.get( occurrence - 1) : null;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Subclasses carry no state of their own, so the class decides equality.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}

	@Override
	public String toString()
	{
		return "match " + occurrence;
	}
}
