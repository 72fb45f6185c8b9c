/*
 * Stops the titan's movement animation controller while attack number 12 is running, by returning
 * the library's STOP play state from the head of movementPredicate. Entity state is read
 * reflectively with the same lookup rules as the action redirect. If the play-state type can't be
 * loaded, the original predicate stays in charge.
 */
package overhaul.mod.client.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "daot/AttackTitanEntity", remap = false)
@Environment(EnvType.CLIENT)
public abstract class AttackTitanHeavyMovementMixin {
    @Inject(method = "movementPredicate", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void stopMovementDuringHeavyPunch(@Coerce Object state, CallbackInfoReturnable<Object> cir) {
        Object animatable = invokeNoArgs(state, "getAnimatable");
        // Only the attacking flag and attack number are checked here, so movement stops during
        // attack 12 regardless of the blocking flags the action redirect tests.
        if (!(animatable instanceof class_1297)
            || !readBoolean(animatable, "isTitanAttacking")
            || readInt(animatable, "getAttackNumber", 0) != 12) return;
        try {
            // The enum constant is static, so it is read with a null receiver; the lookup repeats
            // on each matching call.
            Class<?> playState = Class.forName("software.bernie.geckolib.animation.PlayState");
            Field stop = playState.getField("STOP");
            cir.setReturnValue(stop.get(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Leave the original movement predicate in charge if the API is unavailable.
        }
    }

    /**
     * A missing method is retried on the superclass; any other reflective or runtime failure
     * returns null at once.
     */
    private static Object invokeNoArgs(Object target, String name) {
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

    private static boolean readBoolean(Object target, String name) {
        Object value = invokeNoArgs(target, name);
        // Null, non-Boolean or false values all read as false.
        return value instanceof Boolean bool && bool;
    }

    private static int readInt(Object target, String name, int fallback) {
        Object value = invokeNoArgs(target, name);
        // Non-numeric or absent results fall back to the caller's default.
        return value instanceof Number number ? number.intValue() : fallback;
    }
}
