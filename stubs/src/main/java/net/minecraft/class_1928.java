package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's GameRules (intermediary class_1928): boolean rules by name, on unless
 * set off.
 */
public class class_1928 {
	public static final String field_19388 = "doMobGriefing";

	private final Map<String, Boolean> rules = new HashMap<>();

	public boolean method_8355(String rule) {
		return rules.getOrDefault(rule, true);
	}

	public void set(String rule, boolean value) {
		rules.put(rule, value);
	}
}
