// Stand-in for JEI's IDrawable: something of a size that JEI draws (drawing is a no-op here).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();
    int getHeight();
}
