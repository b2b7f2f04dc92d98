// Stand-in for FlycoDialog's BaseAnimatorSet: only the type of the show/dismiss animation the
// dialogs accept (the app passes null; no animation is played).
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
