// Stand-in for JEI's IJeiRuntime: plain, only what this project calls.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
