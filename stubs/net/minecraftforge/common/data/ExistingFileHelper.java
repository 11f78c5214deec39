// Stand-in for Forge: net.minecraftforge.common.data.ExistingFileHelper.
package net.minecraftforge.common.data;

public class ExistingFileHelper {
}
