/*
 * Picks one representative timestamp for a dynamic image. It uses the time of the frame whose pic
 * equals kernelFrame; failing that, the middle frame when there is one section, or the start of
 * the looping section when there are two or three.
 */
package com.duanqu.qupai.stage;

import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.Frame;
import com.duanqu.qupai.project.FrameTime;

import java.util.List;

class ClipArtOp {
	static double getKernelFrameTimestamp(DynamicImage desc) throws IllegalArgumentException {
		if(desc.kernelFrame >= 0) {
			for(Frame f : desc.frameArry) {
				if(f.pic == desc.kernelFrame) {
					return f.time;
				}
			}
		}
		double timestamp;
		switch(desc.timeArry.size()) {
		case 1:
			// With 7 frames ix is 3, the exact middle; with 6 frames it is also 3, the upper of
			// the two middles. An empty frame list makes get(0) throw.
			int ix = desc.frameArry.size() / 2;
			timestamp = desc.frameArry.get(ix).time;
			break;
		case 2:
		case 3:
			timestamp = getFirstLoopingFrameTimestamp(desc);
			break;
		default:
			throw new IllegalArgumentException("invalid section count: " + desc.timeArry.size());
		}
		return timestamp;
	}

	private static double getFirstLoopingFrameTimestamp(DynamicImage desc) throws IllegalArgumentException {
		if(!desc.pExtend) {
			throw new IllegalArgumentException("no looping section");
		}
		final int section_ix = desc.extendSection;
		final List<FrameTime> section_list = desc.timeArry;
		if(section_list.size() <= section_ix) {
			throw new IllegalArgumentException("invalid looping section: " + section_ix);
		}
		FrameTime section = section_list.get(section_ix);
		return section.beginTime;
	}
}
