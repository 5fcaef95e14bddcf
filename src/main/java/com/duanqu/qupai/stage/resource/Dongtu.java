/*
 * Holds a named set of compositions with time ranges and picks the ones active at a given time.
 */
package com.duanqu.qupai.stage.resource;

import java.net.URI;
import java.util.ArrayList;

public class Dongtu implements Resource {
	/**
	 * name, also dir name
	 */
	public String name;
	public ArrayList<DongtuComposition> composition;

	public Dongtu() {
		super();
	}

	@Override
	public boolean validate() {
		if (composition == null) {
			return false;
		}
		{
			// allow apply_st == 0
			DongtuComposition a = null;
			// allow apply_et == infinity
			DongtuComposition b = null;
			for (DongtuComposition i : composition) {
				if (a == null || a.apply_st > i.apply_st) {
					a = i;
				}
				if (b == null || b.apply_et < i.apply_et) {
					b = i;
				}
			}
			if (a != null) {
				a.apply_st = 0;
			}
			if (b != null) {
				b.apply_et = Float.POSITIVE_INFINITY;
			}
		}
		return true;
	}
	
	public ArrayList<DongtuComposition>
	queryComposition(float t) {
		final ArrayList<DongtuComposition> ret
			= new ArrayList<DongtuComposition>();
		for (DongtuComposition i : composition) {
			// Ranges are half-open: t = apply_st matches, but t = apply_et does not.
			if (i.apply_st > t
				|| i.apply_et <= t) {
				continue;
			}
			ret.add(i);
		}
		return ret;
	}

	@Override
	public void setURI(URI uri) {
		
	}
}
