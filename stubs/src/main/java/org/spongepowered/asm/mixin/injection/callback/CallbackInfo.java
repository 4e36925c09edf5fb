// Stand-in for Mixin's CallbackInfo, for the example host only.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
