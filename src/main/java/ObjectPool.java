/**
 * A fixed set of reusable objects; an item is in use while its active flag is set.
 */
public final class ObjectPool {
	private Object[] items;
	private int lastIndex = -1;

	public ObjectPool(Object[] items) {
		this.items = items;
	}

	/**
	 * Hands out the first free item, or when all are in use the one after the last handed out.
	 */
	public final Object acquire() {
		int index = -1;
		for (int i = 0; i < items.length && index < 0; i++) {
			if (!((GameObject) items[i]).active) {
				index = i;
			}
		}
		if (index < 0) {
			index = (lastIndex + 1) % items.length;
		}
		lastIndex = index;
		((GameObject) items[index]).active = true;
		return items[index];
	}

	public final void release(Object item) {
		((GameObject) item).active = false;
	}

	public final int getLastIndex() {
		return lastIndex;
	}

	public final Object[] getItems() {
		return items;
	}

	public final int getCapacity() {
		return items.length;
	}

	public final int getUsedCount() {
		int used = 0;
		for (int i = 0; i < items.length; i++) {
			if (((GameObject) items[i]).active) {
				used++;
			}
		}
		return used;
	}

	/**
	 * The first item, in use or not: the boss of a one-slot pool.
	 */
	public final Object peek() {
		return items[0];
	}

	public final void reset() {
		for (int i = 0; i < items.length; i++) {
			release(items[i]);
		}
		lastIndex = -1;
	}

	public final void destroy() {
		reset();
		items = new Object[0];
	}
}
