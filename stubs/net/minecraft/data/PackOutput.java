// Stand-in for Minecraft 1.20.1: net.minecraft.data.PackOutput (the root folder of a generated pack).
package net.minecraft.data;

import java.nio.file.Path;

public class PackOutput {

    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    /** getOutputFolder. */
    public Path m_245114_() {
        return outputFolder;
    }
}
