/*
 * Shows each array element's toString() as a wheel item. It keeps the array reference passed in,
 * so later changes to its elements show on the next draw.
 */
package com.solnorex.app.customview;

/**
 * Wheel adapter over an array of items.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T items[];

	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// A null element and an out-of-range index both give null, which WheelView skips.
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * -1: the wheel measures the items itself.
	 */
	@Override
	public int getMaximumLength() {
		return -1;
	}
}
