package net.minecraft;

/**
 * Stand-in for Minecraft's DamageSource (intermediary class_1282): a kind and the attacker.
 */
public record class_1282(String kind, class_1297 attacker) {
}
