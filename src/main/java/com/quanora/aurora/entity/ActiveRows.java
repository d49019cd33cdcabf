package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The rows of a collection whose isActive flag is set, for the getActive...Collection() getters. */
final class ActiveRows
{
	private ActiveRows() {}

	/**
	 * Returns a new list in source order and leaves the source unchanged. An empty source gives an
	 * empty list.
	 */
	static <T> List<T> of(List<T> rows, Predicate<T> isActive)
	{
		List<T> active = new ArrayList<T>();
		for (T row : rows)
			if (isActive.test(row))
				active.add(row);
		return active;
	}
}
