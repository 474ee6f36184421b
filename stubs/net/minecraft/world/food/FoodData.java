// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.food;

/** A player's hunger: a food level from 0 to 20. */
public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    /** Adds food points, capped at 20. */
    public void eat(int points) {
        setFoodLevel(foodLevel + points);
    }
}
