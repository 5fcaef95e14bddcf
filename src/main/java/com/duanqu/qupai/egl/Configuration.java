/*
 * Picks one EGL config from a display by scoring every config against an ordered list of rules.
 * Each rule reads one attribute and returns a score. A negative score rejects the config, while
 * non-negative scores rank it. The surviving configs are sorted so the first rule decides first
 * and later rules only break ties. The top config is returned, or null when none qualifies. Rules
 * accumulate through addRule until clear empties the list.
 */
package com.duanqu.qupai.egl;

import com.duanqu.qupai.utils.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Configuration {

	public interface Rule {
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config);
	}

	public abstract static class ARule implements Rule {
		protected final int _Key;
		protected final int _Value;

		public ARule(int key, int value) {
			_Key = key;
			_Value = value;
		}
	}

	public final static class AtLeast extends ARule {

		public AtLeast(int key, int value) {
			super(key, value);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			// Every config that meets the threshold gets the same top score, so this rule only
			// filters and leaves the ranking to later rules.
			return (succ && value[0] >= _Value) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
	}

	public final static class Smallest extends ARule {

		public Smallest(int key) {
			super(key, 0);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			// Lower attribute values score higher: a value of 16 scores MAX_VALUE-16 and outranks
			// 24, which scores MAX_VALUE-24. A failed query rejects the config.
			return succ ? (Integer.MAX_VALUE - value[0]) : Integer.MIN_VALUE;
		}
	}

	public final static class Prefer extends ARule {

		public Prefer(int key, int value) {
			super(key, value);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			// A mismatch scores 0 rather than a negative value, so it demotes the config without
			// rejecting it.
			return (succ && value[0] == _Value) ? Integer.MAX_VALUE : 0;
		}
	}

	public final static class Exactly extends ARule {

		public Exactly(int key, int value) {
			super(key, value);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			return (succ && value[0] == _Value) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
	}

	public final static class RequireBit extends ARule {

		public RequireBit(int key, int value) {
			super(key, value);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			return (succ && (value[0] & _Value) == _Value) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
	}

	public final static class PreferBit extends ARule {

		public PreferBit(int key, int value) {
			super(key, value);
		}

		@Override
		public int getScore(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			final boolean succ = egl.eglGetConfigAttrib(display, config, _Key, value);
			return (succ && (value[0] & _Value) == _Value) ? Integer.MAX_VALUE : 0;
		}
	}

	private static final class Score implements Comparable<Score> {

		public final EGLConfig _Config;

		public final int[] _ScoreList;

		public Score(EGLConfig config, int size) {
			_Config = config;
			_ScoreList = new int[size];
		}

		@Override
		public int compareTo(Score another) {
			for(int i=0; i<_ScoreList.length; ++i) {
				final int diff = _ScoreList[i] - another._ScoreList[i];
				// Negating the difference puts higher scores first, and the first rule whose
				// scores differ decides. For example, {MAX, 0} comes before {MAX-8, MAX} because
				// index 0 differs by 8.
				if(diff != 0) return -diff;
			}
			return 0;
		}
	}

	private final ArrayList<Rule> _RuleList = new ArrayList<Rule>();

	public Configuration addRule(Collection<Rule> rules) {
		_RuleList.addAll(rules);
		return this;
	}

	public Configuration addRule(Rule ... rules) {
		_RuleList.addAll(Arrays.asList(rules));
		return this;
	}

	public EGLConfig choose(Connection conn) {
		return choose(conn.getEGL(), conn.getDisplay());
	}

	public EGLConfig choose(EGL10 egl, EGLDisplay display) {
		EGLConfig config;
		int [] config_count = new int[1];
		// The first call passes a null array only to learn how many configs exist; the second call
		// fills an array of that size.
		boolean succ = egl.eglGetConfigs(display, null, 0, config_count);
		if(!succ) {
			config = null;
		} else {
			final EGLConfig[] config_list = new EGLConfig[config_count[0]];
			final int[] config_count_2 = new int[1];
			succ = egl.eglGetConfigs(display, config_list, config_count[0], config_count_2);

			Assert.assertEquals(config_count[0], config_count_2[0]);
			Assert.assertTrue(succ);

			final int rule_count = _RuleList.size();
			final ArrayList<Score> score_entry_list = new ArrayList<Score>();
			for(int i=0; i<config_count[0]; ++i) {
				final EGLConfig config1 = config_list[i];
				final Score score = new Score(config1, rule_count);
				// A config rejected by any rule never enters the list, so its negative scores
				// never reach compareTo.
				if(GetScoreList(egl, display, config1, rule_count, _RuleList, score._ScoreList)){
					score_entry_list.add(score);
				}
			}
			if(score_entry_list.isEmpty()){
				config = null;
			} else {
				// Collections.sort is stable, so configs with identical scores keep the order that
				// eglGetConfigs returned.
				Collections.sort(score_entry_list);
				config = score_entry_list.get(0)._Config;
			}
		}
		return config;
	}

	private static boolean GetScoreList(EGL10 egl, EGLDisplay display, EGLConfig config, int count, ArrayList<Rule> rule_list, int[] score_list) {
		int i;
		for(i=0; i<count; ++i){
			final Rule rule = rule_list.get(i);
			score_list[i] = rule.getScore(egl, display, config);
			// Stopping at the first negative score skips the remaining rules, and the index then
			// stays below count, so the config counts as rejected. With no rules at all, every
			// config passes.
			if(score_list[i] < 0) break; // Rejected
		}
		return i == count;
	}

	public void clear() {
		_RuleList.clear();
	}
}
