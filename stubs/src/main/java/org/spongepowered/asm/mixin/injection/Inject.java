// Stand-in for Mixin's @Inject, for the example host only; kept at run time so the host can read it.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    String[] method();

    At[] at();
}
