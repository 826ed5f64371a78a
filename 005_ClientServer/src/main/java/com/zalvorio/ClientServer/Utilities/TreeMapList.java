package com.zalvorio.ClientServer.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A TreeMap that also offers access by index to its keys and values in key order.
 */
public class TreeMapList<K, V> extends TreeMap<K, V> {

	private static final long serialVersionUID = 50000L;
	
	private ArrayList<K> keysList = new ArrayList<K>();
	private ArrayList<V> valuesList = new ArrayList<V>();
	
	/* (non-Javadoc)
	 * @see java.util.TreeMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value) {
		V v = super.put(key, value);
		if (!keysList.contains(key)) {
			keysList.add(key);
		}
		// Sorting uses the keys' natural order, so a map built with a comparator can give an index
		// order that differs from the map's own order.
		Collections.sort((ArrayList) keysList);
		valuesList.clear();
		// Values are rebuilt from the whole map on each put, so a put costs linear time.
		valuesList.addAll(this.values());
		return v;
	}
	
	/* (non-Javadoc)
	 * @see java.util.TreeMap#putAll(java.util.Map)
	 */
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		super.putAll(map);
		buildLists();
	}
	
	/* (non-Javadoc)
	 * @see java.util.TreeMap#remove(java.lang.Object)
	 */
	@Override
	public V remove(Object key) {
		V  v = super.remove(key);
		// Both lists are rebuilt from the map, as putAll and clear do, so the values stay aligned
		// with the keys when values repeat.
		buildLists();
		return v;
	}
	
	/* (non-Javadoc)
	 * @see java.util.TreeMap#clear()
	 */
	@Override
	public void clear() {
		super.clear();
		buildLists();
	}
	
	private void buildLists() {
		keysList.clear();
		keysList.addAll(this.keySet());
		
		valuesList.clear();
		valuesList.addAll(this.values());
	}
	
	
	/**
	 * Throws IndexOutOfBoundsException when i is outside 0..size()-1.
	 */
	public K getKeyAt(int i) {
		return keysList.get(i);
	}
	
	public V getValueAt(int i) {
		return valuesList.get(i);
	}
	
	public int indexOfKey(K key) {
		return keysList.indexOf(key);
	}
	
	public int indexOfValue(V val) {
		return valuesList.indexOf(val);
	}
}
