// Stand-in for JEI's IFocusGroup: what the person looked up (nothing is looked up here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
