// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world;

/** The outcome of an interaction; compare with the constants (PASS means "not handled, go on"). */
public interface InteractionResult {
    Success SUCCESS = new Success("SUCCESS");
    Success SUCCESS_SERVER = new Success("SUCCESS_SERVER");
    Pass PASS = new Pass();

    /** A handled interaction. */
    final class Success implements InteractionResult {
        private final String name;

        private Success(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Not handled. */
    final class Pass implements InteractionResult {
        private Pass() {
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }
}
