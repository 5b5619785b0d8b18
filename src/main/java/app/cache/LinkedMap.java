/*
 * Keeps the ordered node list and size that BaseMap holds, plus a HashMap index from key to node.
 * Lookups go through the index, removal clears both the list and the index, and insert appends new
 * keys at the tail.
 */
package app.cache;

import java.util.HashMap;

public final class LinkedMap<K, V> extends BaseMap<K, V> {

	public final HashMap<K, Node<K, V>> index;

	public LinkedMap() {
		index = new HashMap<>();
	}

	@Override public Node<K, V> getNode(K key) {
		return index.get(key);
	}

	@Override public V remove(K key) {
		V value = super.remove(key);
		index.remove(key);
		return value;
	}

	/**
	 * Acts as put-if-absent. An existing key keeps its old value, and that value is returned. A
	 * new key gets a node linked after the tail (or becomes head and tail when the list is empty),
	 * and null is returned.
	 */
	public V insert(K key, V value) {
		Node<K, V> node = getNode(key);
		if (node != null) {
			return node.value;
		} else {
			HashMap<K, Node<K, V>> map = this.index;
			Node node2 = new Node<>(key, value);
			this.size++;
			Node<K, V> last = this.tail;
			if (last == null) {
				this.head = node2;
				this.tail = node2;
			} else {
				last.next = node2;
				node2.prev = last;
				this.tail = node2;
			}
			map.put(key, node2);
			return null;
		}
	}
}
