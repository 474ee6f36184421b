// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerLivingEntityEvents {
}
