// Stand-in for JEI's IJeiHelpers: plain, only what this project calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
