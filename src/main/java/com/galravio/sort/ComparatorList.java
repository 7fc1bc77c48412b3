/*
 * Orders two list rows by the string form of one chosen field. stype picks the row class: 0 for
 * Position_Center, 1 for BaoBiaoBean. type picks the field: 1 for a time value, 2 for warn_State
 * or the vehicle owner name.
 */
package com.galravio.sort;

import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.model.center.Position_Center;

import java.util.Comparator;

public class ComparatorList implements Comparator {
	int type;
	int stype;

	public ComparatorList(int type, int stype) {
		this.type = type;
		this.stype = stype;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Any other stype or type leaves both strings empty, so compare returns 0 and the pair
		// counts as equal.
		String lhsValue = "";
		String rhsValue = "";
		if (stype == 0) {
			Position_Center pc = (Position_Center) lhs;
			Position_Center pc1 = (Position_Center) rhs;
			if (type == 1) {
				lhsValue = pc.time.toString();
				rhsValue = pc1.time.toString();
			} else if (type == 2) {
				lhsValue = pc.warn_State.toString();
				rhsValue = pc1.warn_State.toString();
			}
		} else if (stype == 1) {
			BaoBiaoBean pc = (BaoBiaoBean) lhs;
			BaoBiaoBean pc1 = (BaoBiaoBean) rhs;
			if (type == 1) {
				lhsValue = pc.start_time.toString();
				rhsValue = pc1.start_time.toString();
			} else if (type == 2) {
				lhsValue = pc.vehcile.sOwnerName.toString();
				rhsValue = pc1.vehcile.sOwnerName.toString();
			}
		}

		// The comparison is by characters, not by number, so "10" sorts before "9" because '1'
		// comes before '9'.
		return lhsValue.compareTo(rhsValue);
	}

}
