// Stand-in for GeckoLib's Animation: plain, only what this project calls.
package software.bernie.geckolib.animation;

public final class Animation {
    private Animation() {
    }

    public enum LoopType { DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }
}
