/*
 * Stand-in for trinea android-common's RemoveTypeUsedCountSmall (served by no registry): when
 * the cache is full, the entry used least often goes first.
 */
package cn.trinea.android.common.service.impl;

import java.util.Map;

public class RemoveTypeUsedCountSmall<V> {

	public String pick(Map<String, Integer> usedCounts) {
		String least = null;
		for (Map.Entry<String, Integer> e : usedCounts.entrySet()) {
			if (least == null || e.getValue() < usedCounts.get(least)) {
				least = e.getKey();
			}
		}
		return least;
	}
}
