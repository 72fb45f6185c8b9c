/*
 * Redirects the titan entity's action animation predicate to a held "heavy1" clip during attack
 * number 12, and otherwise leaves the original predicate in charge. Each entity query goes through
 * reflection on the coerced controller state, so absent methods never throw but simply read as
 * false or a fallback. The clip object is built once and kept in a static field, then handed to
 * the state's setAndContinue, whose result becomes the predicate's return value.
 */
package overhaul.mod.client.mixin;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "daot/AttackTitanEntity", remap = false)
@Environment(EnvType.CLIENT)
public abstract class AttackTitanAnimationMixin {
    @Unique
    private static Object heavyAnimation;

    @Inject(method = "actionPredicate", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void routeHeavyPunch(@Coerce Object state, CallbackInfoReturnable<Object> cir) {
        // A null or non-entity animatable exits early without cancelling, so the original
        // predicate runs as usual.
        Object animatable = invokeNoArgs(state, "getAnimatable");
        if (!(animatable instanceof class_1297)) return;
        // Any of these states owns the controller, so the original predicate keeps it; a missing
        // method reads as false and never blocks the redirect.
        if (readBoolean(animatable, "isDefeated")
            || readBoolean(animatable, "isTransforming")
            || readBoolean(animatable, "isKnocked")
            || readBoolean(animatable, "isRoaring")
            || readBoolean(animatable, "isDismounting")
            || readBoolean(animatable, "isLanding")
            || readBoolean(animatable, "isJumpingForAnim")
            || readBoolean(animatable, "isFallingForAnim")
            || readBoolean(animatable, "isTitanClimbing")
            || readBoolean(animatable, "isThrowCharging")
            || readBoolean(animatable, "isThrowing")
            || readBoolean(animatable, "isEating")) return;
        // When getAttackNumber is missing or returns a non-number, the fallback 0 never equals 12,
        // so only an actual 12 proceeds.
        if (!readBoolean(animatable, "isTitanAttacking") || readInt(animatable, "getAttackNumber", 0) != 12) return;

        try {
            // The static cache is shared by every entity; if building throws partway, the field
            // stays null and the next matching call retries.
            if (heavyAnimation == null) {
                Class<?> rawAnimation = Class.forName("software.bernie.geckolib.animation.RawAnimation");
                Object animation = rawAnimation.getMethod("begin").invoke(null);
                heavyAnimation = rawAnimation.getMethod("thenPlayAndHold", String.class).invoke(animation, "heavy1");
            }
            // Declared methods are searched up the hierarchy so a non-public or inherited
            // setAndContinue is found, and the first single-parameter overload that accepts the
            // clip is used.
            for (Class<?> type = state.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if ("setAndContinue".equals(method.getName())
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(heavyAnimation)) {
                        method.setAccessible(true);
                        Object result = method.invoke(state, heavyAnimation);
                        // A null result still returns without cancelling, so the original
                        // predicate then runs after the clip was set.
                        if (result != null) cir.setReturnValue(result);
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Never allow an animation substitution to disable the original controller.
        }
    }

    @Unique
    private static Object invokeNoArgs(Object target, String name) {
        // The first class in the hierarchy declaring a no-arg method of this name wins; access or
        // invocation failures return null instead of searching further up.
        if (target == null) return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                // Not declared here; try the superclass next.
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return null;
            }
        }
        return null;
    }

    @Unique
    private static boolean readBoolean(Object target, String name) {
        Object value = invokeNoArgs(target, name);
        // Only a true Boolean yields true; null or any other type yields false.
        return value instanceof Boolean bool && bool;
    }

    @Unique
    private static int readInt(Object target, String name, int fallback) {
        Object value = invokeNoArgs(target, name);
        // Any Number is narrowed with intValue, so a long 12 reads as 12; anything else gives the
        // fallback.
        return value instanceof Number number ? number.intValue() : fallback;
    }
}
