/*
 * Keeps the titan's attack state in plain public fields and accessors. On a server world,
 * triggerAbility starts any numbered attack with fixed timers, and each method_5773 counts those
 * timers down, ending the attack when the animation ticks reach zero.
 */
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Stand-in for the titan mod's Attack Titan: its numbered attacks, their timers, the feedback of a
 * hit and its own GeckoLib predicates. Sounds are counted, not played.
 */
public class AttackTitanEntity extends class_1309 {
	public static final class_1299<AttackTitanEntity> TYPE = new class_1299<>("daot:attack_titan", 4.0F, 15.0F);

	public int attackAnimationTicks;
	public int attackCooldown;
	public int attackEffectTimer;
	public boolean attackEffectTriggered;
	public boolean protectActive;
	public boolean roaring;
	public boolean wasMovingOnAttackStart;
	public int knockedTicks;
	public int hitSlowTicks;
	public int impactSounds;
	public int lastAttackImpactTick = -1;
	public float stamina = 100.0F;
	private boolean titanAttacking;
	private int attackNumber;

	public AttackTitanEntity(class_1937 world) {
		super(TYPE, world);
		setHealth(500.0F);
	}

	/** The titan mod's own abilities: ability N starts attack N when no attack or cooldown runs. */
	public void triggerAbility(int abilityNumber) {
		if (method_37908().field_9236 || titanAttacking || attackCooldown > 0) return;
		setWasMovingOnAttackStart(isMoving());
		setAttackNumber(abilityNumber);
		setTitanAttacking(true);
		attackAnimationTicks = 20;
		attackCooldown = 24;
		attackEffectTimer = 0;
		attackEffectTriggered = false;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (attackAnimationTicks > 0 && --attackAnimationTicks == 0) setTitanAttacking(false);
		if (attackCooldown > 0) attackCooldown--;
		if (knockedTicks > 0) knockedTicks--;
		if (hitSlowTicks > 0) hitSlowTicks--;
	}

	public PlayState actionPredicate(AnimationState<AttackTitanEntity> state) {
		if (isRoaring()) return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("roar"));
		if (!titanAttacking) return PlayState.STOP;
		return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("attack" + attackNumber));
	}

	public PlayState movementPredicate(AnimationState<AttackTitanEntity> state) {
		return state.setAndContinue(RawAnimation.begin().thenLoop(isMoving() ? "walk" : "idle"));
	}

	public boolean isTitanAttacking() {
		return titanAttacking;
	}

	public void setTitanAttacking(boolean titanAttacking) {
		this.titanAttacking = titanAttacking;
	}

	public int getAttackNumber() {
		return attackNumber;
	}

	public void setAttackNumber(int attackNumber) {
		this.attackNumber = attackNumber;
	}

	public boolean isMoving() {
		return method_18798().method_1027() > 1.0E-4D;
	}

	public void setWasMovingOnAttackStart(boolean moving) {
		this.wasMovingOnAttackStart = moving;
	}

	public boolean isRoaring() {
		return roaring;
	}

	public boolean isKnocked() {
		return knockedTicks > 0;
	}

	public void playAttackImpactSound() {
		impactSounds++;
	}

	public void drainAttackStamina() {
		stamina = Math.max(0.0F, stamina - 15.0F);
	}

	public void setLastAttackImpactTick(int tick) {
		this.lastAttackImpactTick = tick;
	}

	public void triggerKnockback(class_1297 source) {
		knockedTicks = 20;
	}

	public void applyHitSlow(int ticks) {
		hitSlowTicks = ticks;
	}
}
