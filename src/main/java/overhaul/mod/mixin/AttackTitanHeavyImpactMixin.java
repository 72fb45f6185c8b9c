/*
 * Adds a heavy punch to the entity class named in the mixin annotation, bound to ability 4. The
 * triggerAbility hook checks blocking states read by reflection, sets the entity's attack state
 * and timers, and arms the heavyActive, heavyImpactApplied, heavyTicks and
 * heavyAbilityCooldownTicks fields. The per-tick hook counts the cooldown down and follows the
 * entity's own attack state; while it reports attacking with attack number 12, it counts ticks and
 * applies one impact on the eleventh. That impact plays feedback, damages and pushes living
 * entities in a forward strip, and breaks blocks ahead, throwing some as debris. Every access to
 * the target's members goes through reflection helpers that walk the class chain and return
 * defaults on failure.
 */
package overhaul.mod.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import overhaul.mod.HeavyPunchPureTitanRagdoll;

/**
 * The target is named by a string, so no compile-time reference to it is needed; with remap off,
 * method names such as method_5773 are matched as written.
 */
@Mixin(targets = "daot/AttackTitanEntity", remap = false)
public abstract class AttackTitanHeavyImpactMixin {
    @Unique
    private static final Logger dannysAotSound$LOGGER = LoggerFactory.getLogger("attack-titan-heavy-punch");

    /**
     * True while a heavy punch is being tracked; the tick hook clears it whenever the entity stops
     * attacking or its attack number is not 12.
     */
    @Unique
    private boolean dannysAotSound$heavyActive;

    /**
     * Makes the impact run once per punch; it is set on the tick heavyTicks first reaches 11.
     */
    @Unique
    private boolean dannysAotSound$heavyImpactApplied;

    /**
     * Tick hook calls counted since the punch became active; it starts at 0 and is incremented
     * before the comparison with 11.
     */
    @Unique
    private int dannysAotSound$heavyTicks;

    /**
     * Set to 220 only on a successful start and decremented once per server tick, so ability 4 is
     * refused for 220 ticks afterwards; the attack-state reset in the tick hook does not touch it.
     */
    @Unique
    private int dannysAotSound$heavyAbilityCooldownTicks;

    /**
     * Takes ability 4 over completely: other numbers return without cancelling, so the original
     * triggerAbility runs for them, while 4 is cancelled before any check, so the original never
     * runs for it, even when the heavy punch is refused.
     */
    @Inject(method = "triggerAbility", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void dannysAotSound$startHeavyPunchAbility(int abilityNumber, CallbackInfo ci) {
        if (abilityNumber != 4) {
            return;
        }
        ci.cancel();
        class_1297 entity = (class_1297)(Object)this;
        // Refuses when the world's field_9236 flag is set and while the heavy cooldown is still
        // counting.
        if (entity.method_37908().field_9236 || dannysAotSound$heavyAbilityCooldownTicks > 0) {
            return;
        }
        // Any blocking state refuses the punch. readBoolean and readBooleanField return false for
        // a missing member, so an absent getter never blocks, and a missing attackCooldown field
        // reads as 0.
        if (dannysAotSound$readBoolean(entity, "isDefeated")
                || dannysAotSound$readBoolean(entity, "isRoaring")
                || dannysAotSound$readBoolean(entity, "isKnocked")
                || dannysAotSound$readBoolean(entity, "isTransforming")
                || dannysAotSound$readBoolean(entity, "isDismounting")
                || dannysAotSound$readBoolean(entity, "isTitanClimbing")
                || dannysAotSound$readBoolean(entity, "isTitanAttacking")
                || dannysAotSound$readBooleanField(entity, "protectActive")
                || dannysAotSound$readIntField(entity, "attackCooldown", 0) > 0) {
            return;
        }
        try {
            // The order is moving flag, attack number 12, attacking flag, then 28 animation ticks
            // and 32 cooldown ticks. The field writers swallow their own failures, so only the
            // three invoke calls can reach the catch.
            dannysAotSound$invokeBoolean(entity, "setWasMovingOnAttackStart", dannysAotSound$readBoolean(entity, "isMoving"));
            dannysAotSound$invokeInt(entity, "setAttackNumber", 12);
            dannysAotSound$invokeBoolean(entity, "setTitanAttacking", true);
            dannysAotSound$writeIntField(entity, "attackAnimationTicks", 28);
            dannysAotSound$writeIntField(entity, "attackCooldown", 32);
            dannysAotSound$writeIntField(entity, "attackEffectTimer", 0);
            dannysAotSound$setBooleanField(entity, "attackEffectTriggered", true);
            // Reached only after all three invoke calls succeed, so a failed start leaves the
            // cooldown unchanged and the ability can be triggered again at once.
            dannysAotSound$heavyAbilityCooldownTicks = 220;
            dannysAotSound$heavyActive = true;
            dannysAotSound$heavyImpactApplied = false;
            dannysAotSound$heavyTicks = 0;
        } catch (ReflectiveOperationException exception) {
            dannysAotSound$heavyActive = false;
            dannysAotSound$LOGGER.error("Could not start the Attack Titan heavy punch.", exception);
        }
    }

    /**
     * Runs after each method_5773 call and derives the punch state from the entity's own attack
     * state, so an attack number 12 set by any path is tracked here too.
     */
    @Inject(method = "method_5773", at = @At("TAIL"), remap = false, require = 1)
    private void dannysAotSound$tickHeavyPunch(CallbackInfo ci) {
        class_1297 entity = (class_1297)(Object)this;
        if (entity.method_37908().field_9236) {
            return;
        }
        // Counted before the attack-state check, so the cooldown keeps running while no punch is
        // active.
        if (dannysAotSound$heavyAbilityCooldownTicks > 0) {
            dannysAotSound$heavyAbilityCooldownTicks--;
        }
        // Any tick where the entity is not attacking or its attack number is not 12 clears all
        // three punch fields, ending or cancelling the punch.
        if (!dannysAotSound$readBoolean(entity, "isTitanAttacking")
                || dannysAotSound$readInt(entity, "getAttackNumber", 0) != 12) {
            dannysAotSound$heavyActive = false;
            dannysAotSound$heavyImpactApplied = false;
            dannysAotSound$heavyTicks = 0;
            return;
        }
        // Covers an attack 12 that began without the start hook, or one whose start failed and
        // cleared heavyActive.
        if (!dannysAotSound$heavyActive) {
            dannysAotSound$heavyActive = true;
            dannysAotSound$heavyImpactApplied = false;
            dannysAotSound$heavyTicks = 0;
        }
        // Example: after a start, heavyTicks is 0; calls 1 to 10 return here, call 11 applies the
        // impact, and later calls return because heavyImpactApplied is true.
        dannysAotSound$heavyTicks++;
        if (dannysAotSound$heavyTicks < 11 || dannysAotSound$heavyImpactApplied) {
            return;
        }
        // Set before the feedback and force code, so an unchecked exception further down cannot
        // make the impact repeat on the next tick.
        dannysAotSound$heavyImpactApplied = true;
        try {
            // The three feedback calls share one try, so a missing playAttackImpactSound also
            // skips the stamina drain and the impact tick; the failure is logged and the physical
            // impact still runs.
            dannysAotSound$invokeNoArgs(entity, "playAttackImpactSound");
            dannysAotSound$invokeNoArgs(entity, "drainAttackStamina");
            dannysAotSound$invokeInt(entity, "setLastAttackImpactTick", entity.field_6012);
        } catch (ReflectiveOperationException exception) {
            dannysAotSound$LOGGER.warn("Heavy-punch impact feedback could not be fully applied.", exception);
        }
        dannysAotSound$setBooleanField(entity, "attackEffectTriggered", true);
        // Damage and block breaking need the world as a class_3218; otherwise only the feedback
        // above is applied.
        if (entity.method_37908() instanceof class_3218 titanWorld) {
            dannysAotSound$applyHeavyPunchForce(entity, titanWorld);
            dannysAotSound$flingAndBreakHeavyPunchBlocks(entity, titanWorld);
        }
    }

    /**
     * Chooses one outcome for each living entity in the forward strip: a decapitation, a ragdoll
     * start, or damage with knockback. The counts are logged afterwards, and nothing happens when
     * the titan is not a class_1309.
     */
    @Unique
    private static void dannysAotSound$applyHeavyPunchForce(class_1297 titan, class_3218 world) {
        if (!(titan instanceof class_1309 attacker)) {
            return;
        }
        // Forward is a horizontal unit vector from the method_36454 angle: 0 degrees gives (0, 0,
        // 1) and 90 gives (-1, 0, 0); side is forward turned a quarter turn, so forward (0, 0, 1)
        // gives side (1, 0, 0).
        double angle = Math.toRadians(titan.method_36454());
        class_243 forward = new class_243(-Math.sin(angle), 0.0D, Math.cos(angle));
        class_243 side = new class_243(forward.field_1350, 0.0D, -forward.field_1352);
        // The box only narrows the entity query; the projection and height checks below do the
        // actual selection.
        class_238 area = titan.method_5829().method_1009(13.0D, 7.0D, 13.0D);
        int hitTargets = 0;
        int fullyRagdolled = 0;
        int decapitated = 0;
        for (class_1309 target : world.method_18467(class_1309.class, area)) {
            // Skips the attacker, targets for which method_5805 is false, targets whose
            // method_5854 is the titan, and nape, eye or grab hitbox entities.
            if (target == attacker || !target.method_5805() || target.method_5854() == titan
                    || dannysAotSound$isTitanHitbox(target)) continue;
            // Distance is the projection onto forward and lateralDistance the projection onto
            // side. Example: facing +z, a target 5 ahead and 3 aside is hit, while one 5 ahead and
            // 5 aside fails the 4.5 limit; a target is also skipped when its base is more than 17
            // above the titan's or its top is more than 1 below it.
            double dx = target.method_23317() - titan.method_23317();
            double dz = target.method_23321() - titan.method_23321();
            double distance = dx * forward.field_1352 + dz * forward.field_1350;
            double lateralDistance = Math.abs(dx * side.field_1352 + dz * side.field_1350);
            if (distance < 0.45D || distance > 12.0D || lateralDistance > 4.5D
                    || target.method_23318() > titan.method_23318() + 17.0D
                    || target.method_23318() + target.method_17682() < titan.method_23318() - 1.0D) continue;

            // Pure titans try decapitation when method_43057 returns below 0.30; a success counts
            // as a hit and skips damage and knockback, and a failure falls through to a normal
            // punch.
            boolean pureTitan = dannysAotSound$isPureTitan(target);
            if (pureTitan && target.method_59922().method_43057() < 0.30F
                    && dannysAotSound$tryPureTitanDecapitation(attacker, target, forward)) {
                decapitated++;
                hitTargets++;
                continue;
            }
            // The pure-titan test comes first, so a pure titan that also matches isTitanBody gets
            // 45, not 60. Horizontal power follows the same tiers: 1.35, 1.65 and 1.15 for all
            // other entities.
            float damage = pureTitan ? 45.0F : dannysAotSound$isTitanBody(target) ? 60.0F : 24.0F;
            dannysAotSound$clearInvulnerabilityTime(target);
            target.method_5643(attacker.method_48923().method_48812(attacker), damage);
            double horizontalPower = pureTitan ? 1.35D : dannysAotSound$isTitanBody(target) ? 1.65D : 1.15D;
            // Example: a pure titan hit facing +z while method_24828 is true gets knockback (0,
            // 0.08, 1.35).
            double verticalPower = target.method_24828() ? 0.08D : 0.16D;
            class_243 knockback = forward.method_1021(horizontalPower).method_1031(0.0D, verticalPower, 0.0D);
            // A ragdoll is started only if the target still passes method_5805 after the damage;
            // when start returns false, the target gets the plain knockback instead.
            if (pureTitan && target.method_5805()
                    && HeavyPunchPureTitanRagdoll.start(world, target, forward)) {
                fullyRagdolled++;
            } else {
                // Other titan bodies also receive their own triggerKnockback and an 18-tick
                // applyHitSlow when those methods exist; if either is missing, it is ignored.
                if (!pureTitan && dannysAotSound$isTitanBody(target)) {
                    dannysAotSound$invokeEntityIfAvailable(target, "triggerKnockback", titan);
                    try {
                        dannysAotSound$invokeInt(target, "applyHitSlow", 18);
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
                target.method_18799(knockback);
                target.field_6007 = true;
            }
            hitTargets++;
        }
        dannysAotSound$LOGGER.info("Heavy punch hit {} entities; {} Pure Titan ragdolls and {} decapitations.",
                hitTargets, fullyRagdolled, decapitated);
    }

    /**
     * Returns true only when the headshot call leaves the titan beheaded or no longer passing
     * method_5805; any failure, including a missing class, returns false so the caller uses a
     * normal punch.
     */
    @Unique
    private static boolean dannysAotSound$tryPureTitanDecapitation(class_1309 attacker,
                                                                   class_1309 pureTitan,
                                                                   class_243 direction) {
        try {
            Class<?> decapitation = Class.forName("daot.Decapitation");
            // Aims at the getEyeEntity result when it is an entity that passes method_5805;
            // otherwise at the titan itself. Example: falling back on a titan of height 20 puts
            // the strike 18.8 above its position, while an eye of height 2 is struck 1 above its
            // own.
            class_1297 eye = pureTitan;
            Object candidateEye = dannysAotSound$invokeObjectNoArgs(pureTitan, "getEyeEntity");
            if (candidateEye instanceof class_1297 eyeEntity && eyeEntity.method_5805()) {
                eye = eyeEntity;
            }
            class_243 strike = eye == pureTitan
                    ? pureTitan.method_19538().method_1031(0.0D, pureTitan.method_17682() * 0.94D, 0.0D)
                    : eye.method_19538().method_1031(0.0D, eye.method_17682() * 0.5D, 0.0D);
            Method tryHeadshot = null;
            // Matches by name, static modifier, seven parameters and argument types in order, so a
            // changed signature is reported and the attempt falls back instead of failing inside
            // invoke.
            for (Method method : decapitation.getDeclaredMethods()) {
                if (!method.getName().equals("tryHeadshot") || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 7) continue;
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters[0].isInstance(attacker) && parameters[1].isInstance(eye)
                        && parameters[2].isInstance(strike) && parameters[3].isInstance(direction)
                        && parameters[4].isInstance(attacker.method_48923().method_48812(attacker))
                        && parameters[5] == float.class && parameters[6] == boolean.class) {
                    tryHeadshot = method;
                    break;
                }
            }
            if (tryHeadshot == null) {
                dannysAotSound$LOGGER.warn("Danny's Decapitation.tryHeadshot API signature was not found.");
                return false;
            }
            Object damageSource = attacker.method_48923().method_48812(attacker);
            dannysAotSound$clearInvulnerabilityTime(pureTitan);
            tryHeadshot.setAccessible(true);
            // The invulnerability counter is cleared first, and the call passes 45 damage and
            // false as the last two arguments.
            tryHeadshot.invoke(null, attacker, eye, strike, direction, damageSource, 45.0F, false);
            boolean beheaded = dannysAotSound$isBeheaded(decapitation, pureTitan);
            // Either sign of success counts: beheaded or dead.
            return beheaded || !pureTitan.method_5805();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            dannysAotSound$LOGGER.warn("Pure Titan decapitation attempt failed; falling back to a normal punch.", exception);
            return false;
        }
    }

    /**
     * Asks the static isBeheaded method; if it cannot be found or invoked, it checks whether the
     * entity's method_5752 result contains the tag "daot_beheaded".
     */
    @Unique
    private static boolean dannysAotSound$isBeheaded(Class<?> decapitation, class_1297 entity) {
        try {
            Method method = decapitation.getDeclaredMethod("isBeheaded", class_1297.class);
            method.setAccessible(true);
            Object result = method.invoke(null, entity);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return entity.method_5752().contains("daot_beheaded");
        }
    }

    /**
     * Uses the first static single-parameter isTossablePureTitan that accepts the entity; a
     * non-Boolean result, no match or any failure gives false, and only failures are logged, at
     * debug level.
     */
    @Unique
    private static boolean dannysAotSound$isPureTitan(class_1297 entity) {
        try {
            Class<?> manager = Class.forName("daot.TitanTossManager");
            for (Method method : manager.getDeclaredMethods()) {
                if (!method.getName().equals("isTossablePureTitan") || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(entity)) continue;
                method.setAccessible(true);
                Object result = method.invoke(null, entity);
                return result instanceof Boolean value && value;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            dannysAotSound$LOGGER.debug("Could not resolve Danny's Pure Titan type helper.", exception);
        }
        return false;
    }

    /**
     * Walks the class chain, so subclasses of matching classes count too. Example: a class
     * daot.XTitanEntity matches, while daot.XNapeTitanEntity does not, and neither does any class
     * outside the daot package.
     */
    @Unique
    private static boolean dannysAotSound$isTitanBody(class_1297 entity) {
        Class<?> type = entity.getClass();
        while (type != null) {
            String className = type.getName();
            String classSimpleName = type.getSimpleName();
            if (className.startsWith("daot.") && classSimpleName.endsWith("TitanEntity")
                    && !classSimpleName.contains("Nape") && !classSimpleName.contains("Eye")
                    && !classSimpleName.contains("Grab")) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Checks only the entity's own class simple name, with no package or superclass check, unlike
     * isTitanBody.
     */
    @Unique
    private static boolean dannysAotSound$isTitanHitbox(class_1297 entity) {
        String name = entity.getClass().getSimpleName();
        return name.contains("NapeEntity") || name.contains("EyeEntity") || name.contains("GrabEntity");
    }

    /**
     * Does nothing when titan griefing is disabled. Candidates are 7 distances by 5 side offsets
     * by 3 heights, 105 points; the LinkedHashSet drops points that round to the same block and
     * keeps nearest-first order, so the block cap of 48 removes the farthest ones.
     */
    @Unique
    private static void dannysAotSound$flingAndBreakHeavyPunchBlocks(class_1297 titan, class_3218 world) {
        if (!dannysAotSound$titanGriefingAllowed(world)) return;
        double angle = Math.toRadians(titan.method_36454());
        double forwardX = -Math.sin(angle);
        double forwardZ = Math.cos(angle);
        double sideX = forwardZ;
        double sideZ = -forwardX;
        Set<class_2338> positions = new LinkedHashSet<>();
        double[] distances = {1.0D, 1.8D, 2.6D, 3.4D, 4.2D, 5.0D, 5.8D};
        double[] lateralOffsets = {-1.4D, -0.7D, 0.0D, 0.7D, 1.4D};
        for (double distance : distances) {
            for (double lateralOffset : lateralOffsets) {
                for (int height = 2; height <= 4; height++) {
                    positions.add(class_2338.method_49637(
                            titan.method_23317() + forwardX * distance + sideX * lateralOffset,
                            titan.method_23318() + height,
                            titan.method_23321() + forwardZ * distance + sideZ * lateralOffset));
                }
            }
        }

        int brokenBlocks = 0;
        int createdDebris = 0;
        for (class_2338 position : positions) {
            if (brokenBlocks >= 48) break;
            // Skips positions below method_31607 or at or above method_31600.
            if (position.method_10264() < world.method_31607() || position.method_10264() >= world.method_31600()) continue;
            class_2680 state = world.method_8320(position);
            // Skips blocks where method_26215 or method_31709 is true, method_26214 is negative,
            // or method_26227().method_15769() is false.
            if (state.method_26215() || state.method_31709()
                    || state.method_26214(world, position) < 0.0F
                    || !state.method_26227().method_15769()) continue;

            // Only every fourth broken block spawns a flying fragment, capped at 12.
            class_1540 debris = null;
            // Debris is built before the block is removed, while the state is still in hand.
            // Example: it is prepared when brokenBlocks is 0, 4 and so on up to 44, so the cap of
            // 48 breaks also allows at most 12 fragments.
            if (createdDebris < 12 && brokenBlocks % 4 == 0) {
                class_1540 candidate = new class_1540(class_1299.field_6089, world);
                // If no field can take the block state, no debris is made for this block, but the
                // block is still broken.
                if (dannysAotSound$writeBlockState(candidate, state)) {
                    debris = candidate;
                    debris.method_5814(position.method_10263() + 0.5D,
                            position.method_10264() + 0.5D,
                            position.method_10260() + 0.5D);
                    debris.method_6963(position);
                    // Example: with every method_43058 call returning 0.5, the velocity is 1.2
                    // along forward, 0.475 up and 0 sideways.
                    double sideways = (titan.method_59922().method_43058() - 0.5D) * 0.8D;
                    double forward = 0.75D + titan.method_59922().method_43058() * 0.9D;
                    double upward = 0.25D + titan.method_59922().method_43058() * 0.45D;
                    debris.method_18800(forwardX * forward + sideX * sideways,
                            upward,
                            forwardZ * forward + sideZ * sideways);
                }
            }
            // When method_8651 returns false, the block is not counted and the prepared debris is
            // dropped; brokenBlocks does not advance, so the next block tries to make debris
            // again.
            if (!world.method_8651(position, false, titan)) continue;
            brokenBlocks++;
            if (debris != null) {
                world.method_8649(debris);
                createdDebris++;
            }
        }
    }

    /**
     * Prefers a static isTitanGriefingEnabled that accepts this world's class. If that class or
     * method is missing, or the method returns a non-Boolean, it uses the world rule read through
     * method_8450().method_8355 with field_19388.
     */
    @Unique
    private static boolean dannysAotSound$titanGriefingAllowed(class_3218 world) {
        try {
            Class<?> core = Class.forName("daot.DannysAot");
            for (Method method : core.getDeclaredMethods()) {
                if (method.getName().equals("isTitanGriefingEnabled") && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(world.getClass())) {
                    method.setAccessible(true);
                    Object result = method.invoke(null, world);
                    if (result instanceof Boolean allowed) return allowed;
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        return world.method_8450().method_8355(class_1928.field_19388);
    }

    /**
     * Writes the state into the first writable non-static class_2680 field found on class_1540;
     * the order of getDeclaredFields is not fixed, so there should be only one such field.
     */
    @Unique
    private static boolean dannysAotSound$writeBlockState(class_1540 entity, class_2680 state) {
        for (Field field : class_1540.class.getDeclaredFields()) {
            if (field.getType() != class_2680.class || Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                field.set(entity, state);
                return true;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return false;
    }

    /**
     * This helper and the three after it throw NoSuchMethodException when no class in the chain
     * declares the method. Exceptions thrown by the method itself arrive wrapped in
     * InvocationTargetException, so callers catch them as ReflectiveOperationException.
     */
    @Unique
    private static Object dannysAotSound$invokeObjectNoArgs(Object target, String methodName) throws ReflectiveOperationException {
        Method method = dannysAotSound$findMethod(target.getClass(), methodName);
        if (method == null) throw new NoSuchMethodException(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    @Unique
    private static void dannysAotSound$invokeNoArgs(Object target, String methodName) throws ReflectiveOperationException {
        Method method = dannysAotSound$findMethod(target.getClass(), methodName);
        if (method == null) throw new NoSuchMethodException(methodName);
        method.setAccessible(true);
        method.invoke(target);
    }

    @Unique
    private static void dannysAotSound$invokeInt(Object target, String methodName, int value) throws ReflectiveOperationException {
        Method method = dannysAotSound$findMethod(target.getClass(), methodName, int.class);
        if (method == null) throw new NoSuchMethodException(methodName);
        method.setAccessible(true);
        method.invoke(target, value);
    }

    @Unique
    private static void dannysAotSound$invokeBoolean(Object target, String methodName, boolean value) throws ReflectiveOperationException {
        Method method = dannysAotSound$findMethod(target.getClass(), methodName, boolean.class);
        if (method == null) throw new NoSuchMethodException(methodName);
        method.setAccessible(true);
        method.invoke(target, value);
    }

    /**
     * Matches by name and by a single parameter that accepts the argument's runtime class, across
     * the whole class chain. A failing match is skipped and the next one is tried; the method
     * returns false only if none succeeds.
     */
    @Unique
    private static boolean dannysAotSound$invokeEntityIfAvailable(Object target, String methodName, class_1297 argument) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(argument.getClass())) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, argument);
                        return true;
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses getDeclaredMethod, so private methods are found, and it requires the exact parameter
     * types; interfaces are not searched, and null means no class in the chain declares it.
     */
    @Unique
    private static Method dannysAotSound$findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Missing methods, non-Boolean results and any exception all read as false, so a missing
     * getter is never treated as true.
     */
    @Unique
    private static boolean dannysAotSound$readBoolean(Object target, String methodName) {
        try {
            Method method = dannysAotSound$findMethod(target.getClass(), methodName);
            if (method == null) return false;
            method.setAccessible(true);
            Object result = method.invoke(target);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Any Number result is narrowed with intValue; missing methods, other results and exceptions
     * give the fallback.
     */
    @Unique
    private static int dannysAotSound$readInt(Object target, String methodName, int fallback) {
        try {
            Method method = dannysAotSound$findMethod(target.getClass(), methodName);
            if (method == null) return fallback;
            method.setAccessible(true);
            Object result = method.invoke(target);
            return result instanceof Number number ? number.intValue() : fallback;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * A failure on one class, including a field of another type, moves the search on to the
     * superclass; the fallback is returned only when no class in the chain succeeds.
     */
    @Unique
    private static int dannysAotSound$readIntField(Object target, String fieldName, int fallback) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getInt(target);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                type = type.getSuperclass();
            }
        }
        return fallback;
    }

    @Unique
    private static void dannysAotSound$writeIntField(Object target, String fieldName, int value) {
        // The invulnerability counter may be present under its named or intermediary field name.
        String[] candidates = "invulnerableTime".equals(fieldName)
                ? new String[]{"invulnerableTime", "field_6008", "hurtTime"}
                : new String[]{fieldName};
        // Candidates are tried in order, and the first field written ends the search; if none is
        // found, nothing happens and nothing is reported.
        for (String candidate : candidates) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(candidate);
                    field.setAccessible(true);
                    field.setInt(target, value);
                    return;
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    type = type.getSuperclass();
                }
            }
        }
    }

    /**
     * Like readIntField, but returns false when no class in the chain yields a readable boolean
     * field.
     */
    @Unique
    private static boolean dannysAotSound$readBooleanField(Object target, String fieldName) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.getBoolean(target);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                type = type.getSuperclass();
            }
        }
        return false;
    }

    /**
     * Writes the first matching field found from the runtime class upward, so a subclass field
     * hides one of the same name in a superclass; it is silent when none is found.
     */
    @Unique
    private static void dannysAotSound$setBooleanField(Object target, String fieldName, boolean value) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.setBoolean(target, value);
                return;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                type = type.getSuperclass();
            }
        }
    }

    /**
     * Goes through the three candidate names in writeIntField, which are used only for the name
     * "invulnerableTime".
     */
    @Unique
    private static void dannysAotSound$clearInvulnerabilityTime(class_1309 target) {
        dannysAotSound$writeIntField(target, "invulnerableTime", 0);
    }
}
