// Replacement for JEI (mezz.jei.library, 1.20.1): a plain IJeiHelpers.
package mezz.jei.library;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;

public class JeiHelpers implements IJeiHelpers {

    private final IGuiHelper guiHelper;

    /**
     * The default GuiHelper in this stub draws nothing, unlike JEI's own helper.
     */
    public JeiHelpers() {
        this(new GuiHelper());
    }

    public JeiHelpers(IGuiHelper guiHelper) {
        this.guiHelper = guiHelper;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }
}
