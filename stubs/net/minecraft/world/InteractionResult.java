// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world;

/** The outcome of an interaction; compare with the constants (PASS means "not handled, go on"). */
public interface InteractionResult {
    Success SUCCESS = new Success("SUCCESS");
    Success SUCCESS_SERVER = new Success("SUCCESS_SERVER");
    Success CONSUME = new Success("CONSUME");
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** True for the success kinds. */
    default boolean consumesAction() {
        return false;
    }

    /** A handled interaction. */
    final class Success implements InteractionResult {
        private final String name;

        private Success(String name) {
            this.name = name;
        }

        @Override
        public boolean consumesAction() {
            return true;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A refused interaction (stops further handling). */
    final class Fail implements InteractionResult {
        private Fail() {
        }

        @Override
        public String toString() {
            return "FAIL";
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

    /** Not handled with the item; try again with the empty hand. */
    final class TryEmptyHandInteraction implements InteractionResult {
        private TryEmptyHandInteraction() {
        }

        @Override
        public String toString() {
            return "TRY_WITH_EMPTY_HAND";
        }
    }
}
