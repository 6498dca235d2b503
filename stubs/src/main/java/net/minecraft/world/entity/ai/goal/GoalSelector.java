// Stand-in for Minecraft's GoalSelector: runs goals by priority; a goal waits while a more urgent one holds one of its flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        // Goals are kept sorted by priority, with ties in the order they were added, so tick
        // checks them from most to least urgent. Minecraft's selector instead keeps goals in the
        // order they were added and checks them in that order.
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.getGoal() == goal) {
                if (w.isRunning()) w.stop();
                goals.remove(w);
            }
        }
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : new ArrayList<>(goals)) if (filter.test(w.getGoal())) removeGoal(w.getGoal());
    }


    public void tick() {
        for (WrappedGoal w : goals) if (w.isRunning() && !w.canContinueToUse()) w.stop();
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !blockersCanYield(w) || !w.canUse()) continue;
            for (WrappedGoal other : goals) {
                if (other != w && other.isRunning() && shares(other, w)) other.stop();
            }
            w.start();
        }
        for (WrappedGoal w : goals) if (w.isRunning()) w.tick();
    }

    private boolean blockersCanYield(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other != w && other.isRunning() && shares(other, w) && !w.canBeReplacedBy(other)) {
                if (!(other.getPriority() > w.getPriority() && other.isInterruptable())) return false;
            }
        }
        return true;
    }

    private static boolean shares(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag f : a.getFlags()) if (b.getFlags().contains(f)) return true;
        return false;
    }
}
