/*
 * Mixin that injects at the end of method_1753 in class_329 and passes the draw context to
 * PingOverlay.render, so the overlay is drawn after that method's own drawing.
 */
package com.aldelin.mixin;

import app.ping.PingOverlay;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void onRenderTail(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        PingOverlay.render(context);
    }
}
