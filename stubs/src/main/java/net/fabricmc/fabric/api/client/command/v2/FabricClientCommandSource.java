// Stand-in for Fabric API's FabricClientCommandSource, for the example host only: feedback is printed.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public class FabricClientCommandSource {
    public void sendFeedback(class_2561 message) { System.out.println("feedback: " + message.getString()); }
}
