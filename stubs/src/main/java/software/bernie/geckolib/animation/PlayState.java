// Stand-in for GeckoLib's PlayState: plain, only what this project calls.
package software.bernie.geckolib.animation;

public enum PlayState { CONTINUE, STOP }
